/*
 * Binds a list of VideoProduct items to full-page feed rows and ties each row's lifetime to
 * playback, sharing and forum-join tracking. The constructor gives the same products list to the
 * cover loader, so both see every change made to it. onCreateViewHolder builds a
 * VideoFeedViewHolder around shared collaborators. onBindViewHolder fills the row, attaches
 * numbered click listeners and registers the holder with page playback by position. Attach and
 * detach work as a pair: attach starts or resets the download animation, may log a join event and
 * adds a forum result callback, and detach cancels the animation and removes that callback.
 */
package app.forum.adapter;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.feed.recommend.VideoFeedViewHolder;
import app.forum.feed2.PageSelectionListener;
import f.r.e.image.RequestBuilder;
import app.media.playback.PageVideoPlayback;
import app.packages.CommonUtils;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.ForumJoinEventCenter;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;
import app.share2.ShareTarget;
import app.ui.binding.ItemRecommendFeedBinding;
import app.video.cover.VideoCoverLoader;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * The adapter is a raw RecyclerView.Adapter, so each callback casts its holder to
 * VideoFeedViewHolder, and onBind also casts it to PageVideoPlayback.PageHolder; any other holder
 * type throws ClassCastException.
 */
public final class VideoFeedAdapter extends RecyclerView.Adapter {

    /**
     * This may be null. When it is present, the constructor points its products field at this
     * adapter's list.
     */
    public final VideoCoverLoader dataHost;
    public final PageSelectionListener navigation;
    public final TrackerSpec videoInteract;
    /**
     * Receives each bound holder, keyed by adapter position, in onBindViewHolder.
     */
    public final PageVideoPlayback playback;
    /**
     * Backing list for getItemCount and onBindViewHolder. It is shared with dataHost, so code that
     * changes it must also send the matching notify call.
     */
    public final ArrayList<VideoProduct> products = new ArrayList<>();

    public VideoFeedAdapter(
            VideoCoverLoader dataHost,
            PageSelectionListener navigation,
            TrackerSpec videoInteract, PageVideoPlayback playback
    ) {
        // navigation, videoInteract and playback must be non-null, and each null throws before any
        // field is set; dataHost alone may be null.
        if (navigation == null) {
            Intrinsics.checkNotNullParameter(navigation, "navigationFragment");
            throw null;
        }
        if (videoInteract == null) {
            Intrinsics.checkNotNullParameter(videoInteract, "videoInteract");
            throw null;
        }
        if (playback == null) {
            Intrinsics.checkNotNullParameter(playback, "pageVideoPlayback");
            throw null;
        }
        this.dataHost = dataHost;
        this.navigation = navigation;
        this.videoInteract = videoInteract;
        this.playback = playback;
        // The list object is shared rather than copied, so later additions are visible to the
        // cover loader without further calls.
        VideoCoverLoader videoCoverLoader = this.dataHost;
        if (videoCoverLoader != null) {
            videoCoverLoader.products = products;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VideoProduct videoProduct;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        Log.d("RF.ListAdapter", "onBindViewHolder " + holder);
        // position must lie within products; an out-of-range position throws
        // IndexOutOfBoundsException.
        videoProduct = products.get(position);
        Intrinsics.checkExpressionValueIsNotNull(videoProduct, "listOfVideoProduct[position]");
        VideoProduct product = videoProduct;

        ItemRecommendFeedBinding videoProductBind = ((VideoFeedViewHolder) holder).getBinding();
        {

            // The root's view id becomes the adapter position, so the row at position 3 gets id 3.
            videoProductBind.mRoot.setId(position);
            {
                videoProductBind.setProduct(product);

                Button openForumFeed = videoProductBind.openForumFeed;
                ForumEntity forumEntity = product.getForumEntity();
                // A product without a forum gets null text on the button.
                openForumFeed.setText(forumEntity != null ? forumEntity.getName() : null);

                // Load cover
                View root = videoProductBind.mRoot;
                // DATA caching keeps the fetched source data on disk, so binding the same cover
                // URL again can reuse it.
                RequestBuilder<Drawable> coverRequest = CommonUtils.getComponentFromContext(root.getContext())
                        .loadDrawable(product.getCoverUrl())
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .cloneCurrent();
                ImageView videoCover = videoProductBind.videoCover;
                int width = videoCover.getWidth();
                coverRequest.override(width, videoCover.getHeight()).into(videoProductBind.videoCover);

                TextView likeText = videoProductBind.zoneInteraction.like;
                Intrinsics.checkExpressionValueIsNotNull(likeText, "zoneInteraction.like");
                likeText.setText(CountFormatter.formatCount(product.getLikeCount()));

                TextView downloadText = videoProductBind.zoneInteraction.download;
                Intrinsics.checkExpressionValueIsNotNull(downloadText, "zoneInteraction.download");
                downloadText.setText(
                        CountFormatter.formatCount(product.getDownloadCount()));

                TextView shareText = videoProductBind.zoneInteraction.share;
                Intrinsics.checkExpressionValueIsNotNull(shareText, "zoneInteraction.share");
                shareText.setText(CountFormatter.formatCount(product.getShareCount()));

                TextView quickShareText = videoProductBind.zoneInteraction.quickShare;
                Intrinsics.checkExpressionValueIsNotNull(quickShareText, "zoneInteraction.quickShare");
                quickShareText.setText(
                        CountFormatter.formatCount(product.getQuickShareCount()));

                VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder) holder;
                // updateLikeState runs before the like animation frame is chosen below.
                videoFeedViewHolder.updateLikeState();

                // A fixed frame is set instead of playing the animation: frame 9 when the product
                // is liked and frame 0 otherwise, so a rebound row shows its state without
                // animating.
                if (product.getHasLiked()) {
                    LottieAnimationView likedLottie = videoProductBind.zoneInteraction.likeLottie;
                    Intrinsics.checkExpressionValueIsNotNull(likedLottie, "zoneInteraction.likeLottie");
                    likedLottie.setFrame(9);
                } else {
                    LottieAnimationView notLikedLottie = videoProductBind.zoneInteraction.likeLottie;
                    Intrinsics.checkExpressionValueIsNotNull(notLikedLottie, "zoneInteraction.likeLottie");
                    notLikedLottie.setFrame(0);
                }

                ImageView likeLottieView = videoProductBind.zoneInteraction.likeLottie;
                Intrinsics.checkExpressionValueIsNotNull(likeLottieView, "zoneInteraction.likeLottie");
                // Both animation views are tagged with the bound product, so code that has only
                // the view, such as a click listener, can read the product back with getTag.
                likeLottieView.setTag(product);

                ImageView downloadLottieView = videoProductBind.zoneInteraction.downloadLottie;
                Intrinsics.checkExpressionValueIsNotNull(downloadLottieView, "zoneInteraction.downloadLottie");
                downloadLottieView.setTag(product);

                TrackerSpec trackerSpec = videoFeedViewHolder.getVideoInteract();
                // videoInteract must be a VideoShareHelper; its current share platform supplies
                // the quick-share icon.
                ShareTarget sharePlatform = ((VideoShareHelper) trackerSpec)
                        .getSharePlatform();
                TextView quickShareView = videoProductBind.zoneInteraction.quickShare;
                int iconRes = sharePlatform.iconRes;
                // Only the top slot gets a drawable, so the icon sits above the count text; 0
                // leaves the other three sides empty.
                quickShareView.setCompoundDrawablesWithIntrinsicBounds(
                        0,
                        iconRes,
                        0,
                        0);

                TextView titleText = videoProductBind.title;
                Intrinsics.checkExpressionValueIsNotNull(titleText, "title");
                titleText.setText(product.getTitle());

                // Each listener gets an integer code for its control plus the holder. Codes 1 to 8
                // go to the controls in the order below, and quickShare uses 0. Every bind
                // replaces the row's previous listeners with new ones.
                videoProductBind.openForumFeed.setOnClickListener(new FeedItemClickListener(1, videoFeedViewHolder));

                videoProductBind.followButton.setOnClickListener(new FeedItemClickListener(2, videoFeedViewHolder));

                videoProductBind.doubleLikeView.setOnClickListener(new FeedItemClickListener(3, videoFeedViewHolder));

                videoProductBind.zoneInteraction.like.setOnClickListener(new FeedItemClickListener(4, videoFeedViewHolder));

                videoProductBind.zoneInteraction.likeLottie.setOnClickListener(new FeedItemClickListener(5, videoFeedViewHolder));

                videoProductBind.zoneInteraction.download.setOnClickListener(new FeedItemClickListener(6, videoFeedViewHolder));

                videoProductBind.zoneInteraction.downloadLottie.setOnClickListener(new FeedItemClickListener(7, videoFeedViewHolder));

                videoProductBind.zoneInteraction.share.setOnClickListener(new FeedItemClickListener(8, videoFeedViewHolder));

                videoProductBind.zoneInteraction.quickShare.setOnClickListener(new FeedItemClickListener(0, videoFeedViewHolder));

            }
            // Registers the holder under its position for page playback; a later bind at the same
            // position overwrites the entry.
            this.playback.holders.put(position, (PageVideoPlayback.PageHolder) holder);
            return;
        }

    }

    /**
     * Undoes what onViewAttachedToWindow started. The download animation stops and returns to
     * frame 0, and the forum join listener added on attach is removed from the share helper.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        Log.d("RF.ListAdapter", "onViewDetachedFromWindow " + holder);
        VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder) holder;
        LottieAnimationView downloadLottie = videoFeedViewHolder.getBinding().zoneInteraction.downloadLottie;
        {
            downloadLottie.cancelAnimation();
            LottieAnimationView resetLottie = videoFeedViewHolder.getBinding().zoneInteraction.downloadLottie;
            Intrinsics.checkExpressionValueIsNotNull(resetLottie, "binding.zoneInteraction.downloadLottie");
            resetLottie.setFrame(0);

            TrackerSpec trackerSpec = videoFeedViewHolder.getVideoInteract();
            ForumJoinEventCenter.ForumJoinListener forumJoinListener = videoFeedViewHolder.getInteractListener();
            ((VideoShareHelper) trackerSpec).removeResultCallback(forumJoinListener);

        }
    }

    /**
     * Runs when a holder goes back to the pool. If the row had a product, its video URL listener
     * is removed. The cover is cleared so the next product does not briefly show the old image,
     * and any running like animation stops.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        Log.d("RF.ListAdapter", "onViewRecycled " + holder);
        VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder) holder;
        VideoProduct videoProduct = videoFeedViewHolder.getBinding().product;
        if (videoProduct != null) {
            String videoUrl = videoProduct.getVideoUrl();
            if (videoUrl != null) {
                TrackerSpec trackerSpec = videoFeedViewHolder.getVideoInteract();
                ((VideoShareHelper) trackerSpec).removeUrlListener(videoUrl);
            }
        }
        videoFeedViewHolder.getBinding().videoCover.setImageDrawable(null);
        videoFeedViewHolder.getBinding().zoneInteraction.likeLottie.cancelAnimation();
    }

    /**
     * The row is inflated without attaching it to the parent, because RecyclerView adds rows
     * itself. Every holder gets the adapter's navigation and videoInteract.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewGroup == null) {
            Intrinsics.checkNotNullParameter(viewGroup, "parent");
            throw null;
        }
        Log.d("RF.ListAdapter", "onCreateViewHolder");
        ItemRecommendFeedBinding viewBinding = ItemRecommendFeedBinding.inflate(
                LayoutInflater.from(viewGroup.getContext()), viewGroup, false);
        Intrinsics.checkExpressionValueIsNotNull(viewBinding, "ItemRecommendFeedBinding\u2026.context), parent, false)");
        return new VideoFeedViewHolder(viewBinding, this.navigation, this.videoInteract);
    }

    /**
     * Runs each time a row becomes visible. It reads the product already set on the binding, so it
     * depends on onBindViewHolder having run for this holder.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        }
        Log.d("RF.ListAdapter", "onViewAttachedToWindow " + holder);
        ((VideoFeedViewHolder) holder).refreshJoinButton(false);

        VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder) holder;
        VideoProduct videoProduct = videoFeedViewHolder.getBinding().product;
        if (videoProduct != null) {

            // While downloading, the animation repeats without end. Otherwise it is reset to
            // frame 0.
            if (videoProduct.getDownloading()) {
                LottieAnimationView repeatLottie = videoFeedViewHolder.getBinding().zoneInteraction.downloadLottie;
                Intrinsics.checkExpressionValueIsNotNull(repeatLottie, "binding.zoneInteraction.downloadLottie");
                repeatLottie.setRepeatCount(ValueAnimator.INFINITE);
                videoFeedViewHolder.getBinding().zoneInteraction.downloadLottie.playAnimation();
            } else {
                LottieAnimationView stoppedLottie = videoFeedViewHolder.getBinding().zoneInteraction.downloadLottie;
                stoppedLottie.cancelAnimation();
                LottieAnimationView downloadLottie = videoFeedViewHolder.getBinding().zoneInteraction.downloadLottie;
                Intrinsics.checkExpressionValueIsNotNull(downloadLottie, "binding.zoneInteraction.downloadLottie");
                downloadLottie.setFrame(0);
            }
        }
        VideoProduct attachedProduct = videoFeedViewHolder.getBinding().product;
        if (attachedProduct != null) {
            ForumEntity forumEntity = attachedProduct.getForumEntity();
            if (forumEntity != null) {
                // A join flag of 0 sends a custom "join" analytics hit for the feed. Any other
                // value skips tracking, but the callback below is still registered.
                if (forumEntity.getJoinInFlag() == 0) {
                    VideoProduct trackedProduct = videoFeedViewHolder.getBinding().product;
                    if (trackedProduct != null) {
                        UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder("join");
                        hitBuilder.setEventPage("page_vidchat_home");
                        {
                            hitBuilder.setProperty("ev_ct", "feed");
                            hitBuilder.setProperty("spm", CommonUtils.buildVidchatKey("home", "video", "ul2"));
                            ForumEntity trackedForum = trackedProduct.getForumEntity();
                            // chat_id is the forum id as text, so forum 42 gives "42".
                            hitBuilder.setProperty("chat_id", String.valueOf(trackedForum != null ? Long.valueOf(trackedForum.getId()) : null));
                            String recoId = trackedProduct.getRecoId();
                            // A product with no reco id throws a NullPointerException here instead
                            // of sending the hit.
                            if (recoId != null) {
                                hitBuilder.setProperty("reco_id", recoId);
                                hitBuilder.setProperty("item_id", String.valueOf(trackedProduct.getItemId()));
                                UTAnalytics analytics = UTAnalytics.s_instance;
                                Intrinsics.checkExpressionValueIsNotNull(analytics, "UTAnalytics.getInstance()");
                                // The hit goes through the default tracker of the shared analytics
                                // instance.
                                analytics.getDefaultTracker().send(hitBuilder.build());
                            } else {
                                Intrinsics.throwNpe();
                                throw null;
                            }
                        }
                    }
                }

                // Every attach of a row that has a forum registers the holder's join listener for
                // that forum id. onViewDetachedFromWindow removes it, so each registration lasts
                // only while the row is attached.
                TrackerSpec trackerSpec = videoFeedViewHolder.getVideoInteract();
                long id = forumEntity.getId();
                ForumJoinEventCenter.ForumJoinListener forumJoinListener = videoFeedViewHolder.getInteractListener();
                ((VideoShareHelper) trackerSpec).addResultCallback(id, forumJoinListener);
            }
        }


    }

    @Override
    public int getItemCount() {
        // The count always follows the shared products list.
        return products.size();
    }
}
