/*
 * Binds one video item's view. It attaches the shared player and turns taps on the like, download,
 * quick-share and share controls into presenter calls, optimistic count updates and UT analytics
 * hits. Every action casts the presenter to VideoShareHelper, and product must be set before any
 * tap or double-like because every handler reads it. The holder is also the download listener for
 * the product's URL, ending the looping download animation on success or error. As the double-like
 * listener, it routes double-likes into the like tap path.
 */
package app.detail;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.vidchat.common.widget.DoubleLikeView;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.download.DownloadListener;
import app.observer.SafeObserver;
import app.packages.CommonUtils;
import app.perf.PerfContext;
import app.perf.PageUtils;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;
import app.ui.binding.ZoneRecommendBinding;

import java.util.HashMap;

public class VideoDetailViewHolder extends RecyclerView.ViewHolder implements DetailCallback, View.OnClickListener,
        DownloadListener, DoubleLikeView.OnDoubleLikeListener {
    public ZoneRecommendBinding binding;
    /**
     * Set from outside the constructor; every click handler, tracker call and animation update
     * reads it.
     */
    public VideoProduct product;
    public TrackerSpec presenter;

    public VideoDetailViewHolder(ZoneRecommendBinding binding, TrackerSpec presenter) {
        super(binding.getRoot());

        this.binding = binding;
        this.presenter = presenter;

        binding.zoneInteraction.like.setOnClickListener(this);
        binding.zoneInteraction.likeAnimation.setOnClickListener(this);
        binding.zoneInteraction.download.setOnClickListener(this);
        binding.zoneInteraction.downloadAnimation.setOnClickListener(this);
        binding.zoneInteraction.commentCount.setOnClickListener(this);
        binding.zoneInteraction.share.setOnClickListener(this);
        binding.doubleLikeView.setDoubleLikeListener(this);
    }

    /**
     * Sends a control hit on the video detail page whose spm is built from the current page alias,
     * the "video" block and rValue. The same spm is first stored as spm-url for the next page
     * view. shareEntry is added only when it is non-null.
     */
    public final void sendTrack(String controlName, String acValue, String rValue, String shareEntry) {
        PerfContext info = CommonUtils.getPageSpmInfo(itemView.getContext());
        String pageCategory = PageUtils.getPageCategory(itemView.getContext());
        String spm = CommonUtils.buildVidchatKey(info.pageAlias, "video", rValue);
        HashMap<String, String> properties = new HashMap<>();
        properties.put("spm-url", spm);
        UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);

        UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_video_detail", controlName);
        builder.setProperty("spm", spm);
        builder.setProperty("ev_ct", pageCategory);
        builder.setProperty("ac", acValue);
        builder.setProperty("reco_tm", product.getRecoTm());
        builder.setProperty("reco_id", product.getRecoId());
        builder.setProperty("people_id", product.getFromUserId());
        builder.setProperty("item_id", String.valueOf(product.getItemId()));
        builder.setProperty("item_type", String.valueOf(product.getItemType()));
        builder.setProperty("chat_id", String.valueOf(product.getForumEntity().getId()));
        if (shareEntry != null) builder.setProperty("share_entry", shareEntry);
        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
    }

    @Override
    public void onDoubleLike() {
        // Only an unliked video reacts. performClick on the like animation runs the normal like
        // branch of onClick, which updates the count and sends the like request, and then a
        // separate double-click event is sent.
        if (!product.getHasLiked()) {
            this.binding.zoneInteraction.likeAnimation.performClick();

            UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("like_dbclick");
            builder.setEventPage("page_vidchat_video_detail");
            builder.setProperty("spm", CommonUtils.concatStrings("video_detail", "video"));
            builder.setProperty("ev_ct", "feed");
            builder.setProperty("ac", "like");
            builder.setProperty("reco_tm", product.getRecoTm());
            builder.setProperty("reco_id", product.getRecoId());
            builder.setProperty("people_id", product.getFromUserId());
            builder.setProperty("item_id", "" + product.getItemId());
            builder.setProperty("item_type", "" + product.getItemType());
            builder.setProperty("chat_id", "" + product.getForumEntity().getId());
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        }
    }

    @Override
    public void onClick(View view) {
        // Assumes the view's context is a FragmentActivity.
        FragmentActivity activity = (FragmentActivity) view.getContext();

        if (view == binding.zoneInteraction.like || view == binding.zoneInteraction.likeAnimation) {
            // Ignoring taps while the animation plays keeps a second tap from toggling the like
            // state twice during one animation.
            if (binding.zoneInteraction.likeAnimation.isAnimating()) return;

            if (product.getHasLiked()) {
                sendTrack("unlike", "like", "r2", null);
                // The count changes locally before the request result is known.
                product.setLikeCount(product.getLikeCount() - 1);
                binding.zoneInteraction.like.setText(CountFormatter.formatCount(product.getLikeCount()));
                ((VideoShareHelper) presenter).dislikeVideo(product).subscribe(new SafeObserver<>());
            } else {
                sendTrack("like", "like", "r2", null);
                product.setLikeCount(product.getLikeCount() + 1);
                binding.zoneInteraction.like.setText(CountFormatter.formatCount(product.getLikeCount()));
                ((VideoShareHelper) presenter).likeVideo(product).subscribe(new SafeObserver<>());
            }
            // Must run before hasLiked is flipped, because the frame range is chosen from the old
            // state: a liked video plays frames 24 to 36 and an unliked one plays 0 to 9.
            updateLikeAnimation();
            product.setHasLiked(!product.getHasLiked());
            binding.zoneInteraction.likeAnimation.playAnimation();
            binding.zoneInteraction.likeAnimation.addAnimatorListener(new PopupCloseAnimatorListener(this));
        } else if (view == binding.zoneInteraction.download || view == binding.zoneInteraction.downloadAnimation) {
            if (binding.zoneInteraction.downloadAnimation.isAnimating()) return;

            sendTrack("download", "download", "r3", null);
            ((VideoShareHelper) presenter).downloadWithPermission(activity, product, () -> {
                // The download count increases only when the helper invokes this callback.
                product.setDownloadCount(product.getDownloadCount() + 1);
                binding.zoneInteraction.download.setText(CountFormatter.formatCount(product.getDownloadCount()));
            });
            // Loops until onSuccess or onError sets the repeat count to 0, which lets the current
            // cycle finish.
            binding.zoneInteraction.downloadAnimation.setRepeatCount(ValueAnimator.INFINITE);
            binding.zoneInteraction.downloadAnimation.playAnimation();
            ((VideoShareHelper) presenter).addUrlListener(product.getVideoUrl(), this);
        } else if (view == binding.zoneInteraction.commentCount) {
            // This view acts as the quick-share control. The quick-share count rises before
            // sharing, and the share callback refreshes the label.
            if (product == null) return;

            sendTrack("share_direct", "share", "r4", ((VideoShareHelper)presenter).getSharePlatform().label);
            product.setQuickShareCount(product.getQuickShareCount() + 1);
            ((VideoShareHelper) presenter).shareVideo(view.getContext(), product, () -> binding.zoneInteraction.commentCount.setText(
                    CountFormatter.formatCount(product.getQuickShareCount())));
        } else if (view == binding.zoneInteraction.share) {
            ((VideoShareHelper) presenter).shareIndirect((Activity)view.getContext(), product);
        }
    }

    /**
     * Rewinds to the start before attaching, so a reused player begins from position 0 in this
     * row; the player must be a BasePlayer.
     */
    public void bindPlayer(com.google.android.exoplayer2.Player player) {
        ((com.google.android.exoplayer2.BasePlayer) player).seekTo(0);
        binding.player.setPlayer((com.google.android.exoplayer2.BasePlayer) player);
    }

    @Override
    public void onProgress(long current, long total) {
    }

    @Override
    public void onSuccess(String data) {
        // Stopping the repeat instead of cancelling lets the current loop finish before the
        // animation stops.
        binding.zoneInteraction.downloadAnimation.setRepeatCount(0);
    }

    @Override
    public void onError(Throwable error) {
        binding.zoneInteraction.downloadAnimation.setRepeatCount(0);
    }

    /**
     * Restores the download animation from product's downloading flag, for example when the holder
     * is rebound: it loops if a download is in progress, otherwise it stops and resets to frame 0.
     */
    public final void updateDownloadState() {
        if (product.getDownloading()) {
            binding.zoneInteraction.downloadAnimation.setRepeatCount(ValueAnimator.INFINITE);
            binding.zoneInteraction.downloadAnimation.playAnimation();
        } else {
            binding.zoneInteraction.downloadAnimation.cancelAnimation();
            binding.zoneInteraction.downloadAnimation.setFrame(0);
        }
    }

    // Frame range for the like/unlike toggle that is about to play.
    public final void updateLikeAnimation() {
        int minFrame = 0;
        int maxFrame = 0;
        // Frames 24 to 36 are used when the video is currently liked and 0 to 9 when it is not;
        // hasLiked is read before onClick flips it.
        if (product.getHasLiked()) {
            minFrame = 24;
            maxFrame = 36;
        } else {
            minFrame = 0;
            maxFrame = 9;
        }

        binding.zoneInteraction.likeAnimation.setMinAndMaxFrame(minFrame, maxFrame);
    }
}
