/*
 * Binds one feed video to a row and handles its taps: like and unlike, download, direct and
 * indirect share, follow, and opening the forum page. Each tap sends an analytics hit built by
 * createControlBuilder. Like, download and share counts change on the product locally while
 * requests go through the presenter, which must be a VideoShareHelper for those casts to work.
 * Download callbacks and forum join changes only adjust animations and the follow button. The
 * product must be set before tap or update methods run, as most dereference it unchecked.
 */
package app.feed.holder;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.vidchat.R;
import com.uc.vidchat.business.forum.ForumVideoFeedActivity;
import com.uc.vidchat.common.widget.DoubleLikeView;
import com.uc.vidchat.common.widget.FollowButton;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.BasePlayer;
import app.download.DownloadListener;
import app.observer.SafeObserver;
import app.packages.CommonUtils;
import app.perf.PageUtils;
import app.perf.PerfContext;
import app.prefs2.AppPreferences;
import app.ui.binding.VideoPlayerItemBinding;
import app.widget.DebouncedClickListener;
import app.display.DensityUtils;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.ForumJoinEventCenter;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;

import java.util.HashMap;

public class VideoViewHolder extends RecyclerView.ViewHolder
    implements AudioRecordSink, AudioRecordListener,
    View.OnClickListener, DownloadListener, DoubleLikeView.OnDoubleLikeListener,
    ForumJoinEventCenter.ForumJoinListener {
  /**
   * Public so LikeAnimationListener can reach the like animation through it.
   */
  public VideoPlayerItemBinding binding;

  /**
   * The current product; the download callback compares against it to tell whether the row still
   * shows the tapped item.
   */
  public VideoProduct product;

  /**
   * Cast to VideoShareHelper at each use, so any other TrackerSpec fails on the first tap that
   * needs it.
   */
  public TrackerSpec presenter;

  /**
   * Registers this holder once as the listener for every tap target; only forumName's clicks go
   * through DebouncedClickListener.
   */
  public VideoViewHolder(VideoPlayerItemBinding binding, TrackerSpec presenter) {
    super(binding.getRoot());
    this.binding = binding;
    this.presenter = presenter;
    binding.forumName.setOnClickListener(new DebouncedClickListener(this));
    binding.interactionBinding.like.setOnClickListener(this);
    binding.interactionBinding.likeAnimation.setOnClickListener(this);
    binding.interactionBinding.download.setOnClickListener(this);
    binding.interactionBinding.downloadAnimation.setOnClickListener(this);
    binding.interactionBinding.commentCount.setOnClickListener(this);
    binding.interactionBinding.share.setOnClickListener(this);
    binding.likeView.setDoubleLikeListener(this);
    binding.followButton.setOnClickListener(this);
  }

  /**
   * Builds a control hit via createControlBuilder, adds the product's recommendation and item
   * properties, and sends it. For example, trackEvent("like", "like", "r2", null) builds spm from
   * the page alias, "video" and "r2", sets ac to like, and omits share_entry. The product's forum
   * entity must be non-null.
   */
  public final void trackEvent(
      String eventId,
      String ac,
      String spmControl,
      String shareEntry) {
    UTHitBuilders.UTControlHitBuilder tracker = this.createControlBuilder(eventId, spmControl);
    tracker.setProperty("ac", ac);
    tracker.setProperty("reco_tm", product.getRecoTm());
    tracker.setProperty("reco_id", product.getRecoId());
    tracker.setProperty("people_id", product.getFromUserId());
    tracker.setProperty("item_id", String.valueOf(product.getItemId()));
    tracker.setProperty("item_type", String.valueOf(product.getItemType()));
    tracker.setProperty("chat_id", String.valueOf(product.getForumEntity().getId()));
    if (shareEntry != null) {
      // 转发的渠道
      tracker.setProperty("share_entry", shareEntry);
    }
    UTAnalytics.s_instance.getDefaultTracker().send(tracker.build());
  }

  /**
   * Acts only when not yet liked, so a double tap never unlikes. performClick routes through
   * onClick, so the like follows the same path as a tap, and a separate "like_dbclick" hit is
   * sent.
   */
  @Override public void onDoubleLike() {
    if (!product.getHasLiked()) {
      binding.interactionBinding.likeAnimation.performClick();
      UTHitBuilders.UTCustomHitBuilder tracker =
          new UTHitBuilders.UTCustomHitBuilder("like_dbclick");
      tracker.setEventPage("page_vidchat_home");
      tracker.setProperty("spm", CommonUtils.concatStrings("home", "video"));
      tracker.setProperty("ev_ct", "feed");
      tracker.setProperty("ac", "like");
      tracker.setProperty("reco_tm", product.getRecoTm());
      tracker.setProperty("reco_id", product.getRecoId());
      tracker.setProperty("people_id", product.getFromUserId());
      tracker.setProperty("item_id", "" + product.getItemId());
      tracker.setProperty("item_type", "" + product.getItemType());
      tracker.setProperty("chat_id", "" + product.getForumEntity().getId());
      UTAnalytics.s_instance.getDefaultTracker().send(tracker.build());
    }
  }

  /**
   * The tapped view's context is cast to FragmentActivity on every click.
   */
  @Override public void onClick(View v) {
    FragmentActivity activity = (FragmentActivity) v.getContext();
    // forum aggregation page
    if (v == binding.forumName) {
      // A product with no forum is tracked with chat_id -1, and no page is opened.
      long id = -1;
      if (product.getForumEntity() != null) {
        id = product.getForumEntity().getId();
      }
      UTHitBuilders.UTControlHitBuilder tracker = this.createControlBuilder("chat_enter", "ul1");
      tracker.setProperty("chat_id", String.valueOf(id));
      UTAnalytics.s_instance.getDefaultTracker().send(tracker.build());

      if (product.getForumEntity() != null) {
        Intent intent = new Intent(itemView.getContext(), ForumVideoFeedActivity.class);
        intent.putExtra("FORUM_ENTITY", product.getForumEntity());
        itemView.getContext().startActivity(intent);
        ((Activity) itemView.getContext()).overridePendingTransition(R.anim.slide_up_in, R.anim.hold);
      }
    }
    // like/dislike
    else if (v == binding.interactionBinding.like
        || v == binding.interactionBinding.likeAnimation) {
      // Ignoring taps mid-animation keeps the count, request and hasLiked flag from flipping twice
      // during one animation.
      if (binding.interactionBinding.likeAnimation.isAnimating()) {
        return;
      }

      io.reactivex.Observable observable;
      SafeObserver observer;
      if (product.getHasLiked()) {
        // dislike
        trackEvent("unlike", "like", "r2", null);
        // The count changes before the request completes: 10 likes show as 9 at once.
        product.setLikeCount(product.getLikeCount() - 1);
        binding.interactionBinding.like.setText(CountFormatter.formatCount(product.getLikeCount()));
        observable = ((VideoShareHelper) presenter).dislikeVideo(product);
        observer = new SafeObserver<>();
      } else {
        // like
        trackEvent("like", "like", "r2", null);
        product.setLikeCount(product.getLikeCount() + 1);
        binding.interactionBinding.like.setText(CountFormatter.formatCount(product.getLikeCount()));
        observable = ((VideoShareHelper) presenter).likeVideo(product);
        observer = new SafeObserver<>();
      }
      observable.subscribe(observer);
      // This must run before hasLiked flips. An unliked product gets frames 0 to 9 for the like
      // animation; a liked one gets 24 to 36.
      updateLikeAnimation();
      product.setHasLiked(!product.getHasLiked());
      binding.interactionBinding.likeAnimation.playAnimation();
      // Each tap adds a new listener, which clears all listeners when the animation ends.
      binding.interactionBinding.likeAnimation
          .addAnimatorListener(new LikeAnimationListener(this));
    }
    // download
    else if (v == binding.interactionBinding.download
        || v == binding.interactionBinding.downloadAnimation) {
      // The infinite loop started below blocks repeat taps until onSuccess or onError lets it
      // finish.
      if (binding.interactionBinding.downloadAnimation.isAnimating()) {
        return;
      }
      trackEvent("download", "download", "r3", null);
      // The product tapped is counted, even if the row shows another one by the time it runs.
      VideoProduct downloaded = product;
      ((VideoShareHelper) presenter).downloadWithPermission(activity, downloaded, () -> {
        downloaded.setDownloadCount(downloaded.getDownloadCount() + 1);
        // Compared by reference, so only the very object that was tapped updates the text.
        if (product == downloaded) {
          binding.interactionBinding.download
              .setText(CountFormatter.formatCount(downloaded.getDownloadCount()));
        }
      });
      binding.interactionBinding.downloadAnimation.setRepeatCount(ValueAnimator.INFINITE);
      binding.interactionBinding.downloadAnimation.playAnimation();

      // listening to URL download progress
      ((VideoShareHelper) presenter).addUrlListener(product.getVideoUrl(), this);
    }
    // Instant sharing
    else if (v == binding.interactionBinding.commentCount) {
      if (product == null) return;
      trackEvent("share_direct", "share", "r4", ((VideoShareHelper)presenter).getSharePlatform().label);
      // The count rises before shareVideo runs. The text refreshes only in its callback, which
      // reads the row's product as of that moment.
      product.setQuickShareCount(product.getQuickShareCount() + 1);
      ((VideoShareHelper)presenter)
          .shareVideo(v.getContext(), product, () -> {
            binding.interactionBinding.commentCount
                .setText(CountFormatter.formatCount(product.getQuickShareCount()));
          });
    }
    // normal share
    else if (v == binding.interactionBinding.share) {
      ((VideoShareHelper)presenter).shareIndirect((Activity) v.getContext(), product);
    }
    // follow/quit forum
    else if (v instanceof FollowButton) {
      // A loading button ignores taps. State 1 is set before the request; updateFollowState later
      // sets 0 or 2.
      if (((FollowButton) v).isLoading()) return;
      binding.followButton.setState(1);
      ((VideoShareHelper)presenter).joinOrQuitForum(product);
    }
  }

  /**
   * Builds spm from the page alias, "video" and the given control, and pushes it as spm-url
   * through updateNextPageProperties. Returns a page_vidchat_home control hit carrying spm and the
   * page category as ev_ct.
   */
  public final UTHitBuilders.UTControlHitBuilder createControlBuilder(String eventId, String spmControl) {
    PerfContext pageSpm = CommonUtils.getPageSpmInfo(itemView.getContext());
    String category = PageUtils.getPageCategory(itemView.getContext());
    String spm = CommonUtils.buildVidchatKey(pageSpm.pageAlias, "video", spmControl);
    HashMap<String, String> properties = new HashMap<>();
    properties.put("spm-url", spm);
    UTAnalytics.s_instance.getDefaultTracker().updateNextPageProperties(properties);
    UTHitBuilders.UTControlHitBuilder tracker =
        new UTHitBuilders.UTControlHitBuilder("page_vidchat_home", eventId);
    tracker.setProperty("spm", spm);
    tracker.setProperty("ev_ct", category);
    return tracker;
  }

  /**
   * Binds the newly set product's own state to the row. The row shows no author views, so this
   * sets the like animation's frame range for the product's like state; the adapter then jumps to
   * its end frame, which the range would otherwise clamp to the previous item's.
   */
  public final void bindAuthorInfo() {
    updateLikeAnimation();
  }

  /**
   * A row that isn't playing shows its cover over the player; a playing one hides it.
   */
  public final void setPlaying(boolean playing) {
    binding.coverImage.setVisibility(playing ? View.GONE : View.VISIBLE);
  }

  /**
   * A liked product gets frames 24 to 36; an unliked one gets 0 to 9.
   */
  public final void updateLikeAnimation() {
    if (product.getHasLiked()) {
      binding.interactionBinding.likeAnimation.setMinAndMaxFrame(24, 36);
    } else {
      binding.interactionBinding.likeAnimation.setMinAndMaxFrame(0, 9);
    }
  }

  /**
   * A joinInFlag of 0 shows the button in state 0. Any other value sets state 2 and hides the
   * button, at once or, when animating, after 700 ms, when a one-time guide popup may follow.
   */
  public final void updateFollowState(boolean animateFollowButton) {
    binding.followButton.setState(
        (product.getForumEntity().getJoinInFlag() == 0) ? 0 : 2);
    if (product.getForumEntity().getJoinInFlag() == 0) {
      binding.followButton.setVisibility(View.VISIBLE);
    } else {
      if (animateFollowButton) {
        // The task reads product again when it runs, so the forum and flag are checked afresh
        // after the delay.
        binding.followButton.postDelayed(() -> {
          binding.followButton.setVisibility(View.GONE);

          // 群按钮引导提示
          if (product != null && product.getForumEntity() != null
              && product.getForumEntity().getJoinInFlag() != 0
              && AppPreferences.getBoolean("ad2f3b6b1a1d446b4dff8651b05f45cc", true)) {
            // The flag starts true and is cleared before the popup is built, so this guide shows
            // at most once.
            AppPreferences.setBoolean("ad2f3b6b1a1d446b4dff8651b05f45cc", false);
            TextView contentView = new TextView(binding.getRoot().getContext());
            int padding = DensityUtils.dpToPx(12f);
            contentView.setPadding(padding, padding, padding, padding);
            contentView.setGravity(Gravity.CENTER_VERTICAL);
            contentView.setBackgroundResource(R.drawable.bg_guide_follow);
            contentView.setText(R.string.follow_group_guide);
            contentView.setMinHeight(DensityUtils.dpToPx(40f));
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            contentView.setTextColor(Color.WHITE);
            PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setContentView(contentView);
            // Anchored to the root's top right, 12 dp in from the right edge and 15 dp below
            // forumName's bottom.
            popupWindow.showAtLocation(binding.getRoot(), Gravity.TOP | Gravity.RIGHT,
                DensityUtils.dpToPx(12f), binding.forumName.getBottom() + DensityUtils.dpToPx(15f));
          }
        }, 700);
      } else {
        binding.followButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Only a change to this product's forum, matched by id, is copied into it and animated; others
   * are ignored.
   */
  @Override public void onForumChanged(ForumEntity forumEntity) {
    if (forumEntity.getId() == product.getForumEntity().getId()) {
      product.getForumEntity().setJoinInFlag(forumEntity.getJoinInFlag());
      updateFollowState(true);
    }
  }

  /**
   * Loops while the product is downloading; otherwise cancels and rewinds to frame 0.
   */
  public final void updateDownloadAnimation() {
    if (product.getDownloading()) {
      binding.interactionBinding.downloadAnimation.setRepeatCount(ValueAnimator.INFINITE);
      binding.interactionBinding.downloadAnimation.playAnimation();
    } else {
      binding.interactionBinding.downloadAnimation.cancelAnimation();
      binding.interactionBinding.downloadAnimation.setFrame(0);
    }
  }

  @Override public void onProgress(long current, long total) {

  }

  @Override public void onSuccess(String path) {
    // Ends the infinite loop started on tap: with a repeat count of 0 the animation stops after
    // its current pass.
    binding.interactionBinding.downloadAnimation.setRepeatCount(0);
  }

  @Override public void onError(Throwable err) {
    // A failed download stops the loop the same way.
    binding.interactionBinding.downloadAnimation.setRepeatCount(0);
  }

  /**
   * Every bind starts the player from position 0. The player passed in must be a BasePlayer.
   */
  public void bindPlayer(Player player) {
    BasePlayer exoPlayer = (BasePlayer) player;
    exoPlayer.seekTo(0);
    // bind player to view
    binding.player.setPlayer(exoPlayer);
  }
}
