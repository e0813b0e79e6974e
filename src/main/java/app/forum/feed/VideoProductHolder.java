/*
 * Binds one video card in a RecyclerView and handles taps on its controls. Downloads, likes, quick
 * shares and indirect shares go through the presenter, which the holder casts to VideoShareHelper.
 * Tapping the user name or logo opens a profile. The holder also listens for download progress,
 * stopping the looping download animation on success or error. Every action reads the product
 * field, so that field must be set before any tap arrives.
 */
package app.forum.feed;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.vidchat.business.usercenter.login.LoginActivity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.display.DensityUtils;
import app.packages.CommonUtils;
import app.download.DownloadListener;
import app.observer.SafeObserver;
import app.account.manager.AccountManager2;
import app.feed.usercenter.UserProfileOpener;
import app.perf.PageUtils;
import app.perf.PerfContext;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;
import app.ui.binding.VideoDescriptionBinding;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.BasePlayer;

import java.util.HashMap;

public class VideoProductHolder
    extends RecyclerView.ViewHolder implements ForumMarker, View.OnClickListener, DownloadListener {


    /**
     * The product is replaced when the holder is rebound to another item, which is why callbacks
     * compare against it before touching the view.
     */
    public VideoProduct product;

    public VideoDescriptionBinding binding;

    public int cardWidth;

  public TrackerSpec presenter;


    public VideoProductHolder(VideoDescriptionBinding viewBinding, TrackerSpec presenter) {
        super(viewBinding.getRoot());
        this.binding = viewBinding;
        // cardWidth is the screen width less 30dp of margin. On a 1080px-wide screen where 30dp is
        // 90px, this gives 990px.
        cardWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(30.0F);

        this.presenter = presenter;
        // A single onClick handles every control and tells them apart by comparing the view it
        // receives.
        binding.userName.setOnClickListener(this);


        binding.userLogo.setOnClickListener(this);
        binding.like.setOnClickListener(this);
        binding.likeAnimation.setOnClickListener(this);
        binding.download.setOnClickListener(this);
        binding.downloadAnimation.setOnClickListener(this);
        binding.priceText.setOnClickListener(this);
        binding.share.setOnClickListener(this);
    }

    // Frames 22-31 belong to the liked state, 0-11 to the not-liked state.
    public final void refreshLikeAnimation() {
        if (product.getHasLiked()) {

            binding.likeAnimation.setMinAndMaxFrame(22, 31);
        } else {

            binding.likeAnimation.setMinAndMaxFrame(0, 11);
        }
    }

    /**
     * While downloading, the icon loops endlessly. Otherwise it stops and rests on frame 0.
     */
    public final void refreshDownloadAnimation() {
        boolean downloading = product.getDownloading();
        if (downloading) {
            binding.downloadAnimation.setRepeatCount(ValueAnimator.INFINITE);
            binding.downloadAnimation.playAnimation();
        } else {
            binding.downloadAnimation.cancelAnimation();
            binding.downloadAnimation.setFrame(0);
        }
    }

    public final void openUserProfile(View anchor) {
        String userId;
        Context context = anchor.getContext();
        // When the card's author is the current account, a logged-out user is sent to login
        // instead of a profile. Otherwise the author's own profile opens.
        if (AccountManager2.getInstance().getUserId().equals(product.getFromUserId())) {
            if (!AccountManager2.getInstance().loggedIn) {
                context.startActivity(new Intent(context, LoginActivity.class));
                return;
            }
            userId = AccountManager2.getInstance().getUserId();
        } else {
            userId = product.getFromUserId();
        }
        UserProfileOpener.openUserProfile(userId);
    }

    public void onUserLogoClick(VideoProduct product, View view) {
        CommonUtils.trackChatPage(
                CommonUtils.concatStrings("chat", "video"),
                "chat",
                product.getRecoId(),
                product.getItemId(),
                product.getItemType(),
                product.getForumEntity().getId(),
                product.getFromUserId()
        );
        openUserProfile(view);
    }

    public final void trackClick(String controlName, String action, String shareFrom) {
        PerfContext context = CommonUtils.getPageSpmInfo(itemView.getContext());
        String evCt = PageUtils.getPageCategory(itemView.getContext());
        // The page alias is combined with "video" to form the spm value. That value is stored as
        // the next page's spm-url and also sent with this hit.
        String spmUrlValue = CommonUtils.concatStrings(context.pageAlias, "video");
        HashMap<String, String> nextPageProperties = new HashMap<>();
        nextPageProperties.put("spm-url", spmUrlValue);
        UTAnalytics.s_instance.getDefaultTracker().updateNextPageProperties(nextPageProperties);
        UTHitBuilders.UTHitBuilder hitBuilder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_chat", controlName);
        hitBuilder.setProperty("spm", spmUrlValue);
        hitBuilder.setProperty("ev_ct", evCt);
        hitBuilder.setProperty("ac", action);
        hitBuilder.setProperty("reco_tm", product.getRecoTm());
        hitBuilder.setProperty("reco_id", product.getRecoId());
        hitBuilder.setProperty("people_id", product.getFromUserId());
        hitBuilder.setProperty("item_id", String.valueOf(product.getItemId()));
        hitBuilder.setProperty("item_type", String.valueOf(product.getItemType()));
        hitBuilder.setProperty("chat_id", String.valueOf(product.getForumEntity().getId()));
        // Only the share control carries a position, and a share entry is added only when a share
        // platform is passed in.
        if ("share".equals(controlName)) {
            hitBuilder.setProperty("position", "1");
        }
        if (shareFrom != null) {
            hitBuilder.setProperty("share_entry", shareFrom);
        }
        UTAnalytics.s_instance.getDefaultTracker().send(hitBuilder.build());
    }


  @Override
  public void onClick(View view) {
      FragmentActivity context = (FragmentActivity) view.getContext();
      VideoDescriptionBinding binding = this.binding;
      TrackerSpec presenter = this.presenter;
      if ((view == binding.download || view == binding.downloadAnimation)) {
          // A tap is ignored while the download animation is still running, which stops repeated
          // taps from starting duplicate downloads.
          if (!binding.downloadAnimation.isAnimating()) {
              trackClick("download", "download", null);
              VideoProduct product = this.product;
              // Runs only on success and updates the product captured at the tap. The label is
              // refreshed only while the holder still shows that product.
              Runnable onSuccess = () -> {
                VideoProduct downloaded = product;
                downloaded.setDownloadCount(downloaded.getDownloadCount() + 1L);
                if (this.product == downloaded) {
                  this.binding.download.setText(CountFormatter.formatCount(downloaded.getDownloadCount()));
                }
              };
              ((VideoShareHelper) presenter).downloadWithPermission(context, product, onSuccess);


              // The icon loops until onSuccess or onError below sets the repeat count to 0,
              // letting the current cycle finish.
              binding.downloadAnimation.setRepeatCount(ValueAnimator.INFINITE);
              binding.downloadAnimation.playAnimation();


              // The holder registers itself as the DownloadListener for this product's video URL.
              String url = product.getVideoUrl();
              ((VideoShareHelper) presenter).addUrlListener(url, this);

          }
      } else if (view == binding.like || view == binding.likeAnimation) {
          // A tap is ignored while the like animation runs. The count and label change at once,
          // before the server call returns.
          if (!binding.likeAnimation.isAnimating()) {
              final io.reactivex.Observable statusObservable;
              SafeObserver observer;
              final VideoProduct product = this.product;
              if (product.getHasLiked()) {
                  trackClick("unlike", "like", null);
                  // Unliking lowers the count by one, so 10 likes show as 9 straight away.
                  product.setLikeCount(product.getLikeCount() - 1L);
                  binding.like.setText(CountFormatter.formatCount(product.getLikeCount()));
                  statusObservable = ((VideoShareHelper) presenter).dislikeVideo(product);

                  observer = new SafeObserver<>();
              } else {
                  trackClick("like", "like", null);
                  product.setLikeCount(product.getLikeCount() + 1L);
                  binding.like.setText(CountFormatter.formatCount(product.getLikeCount()));
                  statusObservable = ((VideoShareHelper) presenter).likeVideo(product);
                  observer = new SafeObserver<>();
              }
              // The reply is consumed by a plain SafeObserver, so the optimistic count is not
              // rolled back here if the request fails.
              statusObservable.subscribe(observer);

              // The animation segment is picked from the state before the flip below. A tap on a
              // video not yet liked plays frames 0-11, and a tap on a liked video plays frames
              // 22-31.
              refreshLikeAnimation();

              product.setHasLiked(!product.getHasLiked());
              binding.likeAnimation.playAnimation();
              // A new LikeAnimationListener is attached on each like tap.
              binding.likeAnimation.addAnimatorListener(new LikeAnimationListener(this));

          }
      } else if (view == binding.priceText) {
          String sharePlatform = ((VideoShareHelper) presenter).getSharePlatform().label;
          this.trackClick("share", "share", sharePlatform);
          VideoProduct product = this.product;
          // The quick-share count rises before sharing, but the label is updated only through the
          // success callback.
          product.setQuickShareCount(product.getQuickShareCount() + 1L);
          Context viewContext = view.getContext();
          // The callback reads this.product when it runs, so it shows the count of whatever
          // product the holder has at that moment.
          Runnable onSuccess = () -> this.binding.priceText.setText(CountFormatter.formatCount(this.product.getQuickShareCount()));
          ((VideoShareHelper) presenter).shareVideo(viewContext, product, onSuccess);
      } else if (view == binding.share) {
          Activity activity = (Activity) view.getContext();
          VideoProduct product = this.product;
          ((VideoShareHelper) presenter).shareIndirect(activity, product);
      } else if (view == binding.userLogo || view == binding.userName) {
          this.openUserProfile(view);
      }
  }




    @Override
    public void onProgress(long progress, long max) {
    }

    @Override
    public void onSuccess(String filePath) {
        // A repeat count of 0 lets the loop from the tap end after its current cycle.
        binding.downloadAnimation.setRepeatCount(0);
    }

    @Override
    public void onError(Throwable error) {
        // A failed download stops the loop the same way a successful one does.
        binding.downloadAnimation.setRepeatCount(0);
    }

    public void bindPlayer(Player player) {
        BasePlayer exoPlayer = (BasePlayer) player;
        // The player is rewound to the start before it is attached to this card's player view.
        exoPlayer.seekTo(0L);
        binding.player.setPlayer(exoPlayer);
    }
}
