/*
 * Binds a list of VideoProduct items into RecyclerView rows, each held by a VideoFeedViewHolder
 * that wraps a VideoProductBinding and the adapter's shared TrackerSpec. onCreateViewHolder
 * inflates a row, and onBindViewHolder fills in text, counts and images, sizes the video card from
 * the product's dimensions and wires the click listeners. The attach, detach and recycle callbacks
 * start, reset or release each row's Lottie animations, images and URL listener. The products list
 * is public and is read on every bind and count, so callers fill it directly and must then tell
 * RecyclerView through its notify methods.
 */
package app.forum.adapter;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.uc.vidchat.model.entity.VideoProduct;

import app.display.DensityUtils;
import app.packages.CommonUtils;
import f.r.e.image.RequestBuilder;
import app.ui.binding.VideoProductBinding;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;
import app.forum.feed.BlurTransformation;
import app.forum.ui.VideoFeedViewHolder;
import app.share2.ShareTarget;
import com.bumptech.glide.GenericTransitionOptions;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ForumFeedListAdapter extends RecyclerView.Adapter {
    /**
     * Passed unchanged to every holder. onBindViewHolder and onViewRecycled cast the holder's
     * getVideoInteract() result to VideoShareHelper, so that result must be one, or a
     * ClassCastException follows.
     */
    public final TrackerSpec videoInteract;
    /**
     * Backing data: adapter position n shows products.get(n). The list starts empty.
     */
    public final ArrayList<VideoProduct> products;
    public long lastPlayedId = -1L;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast runs before the null check, which only guards a null holder; a holder of any
        // other type throws ClassCastException here.
        VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder)holder;
        if (videoFeedViewHolder == null) {
            Intrinsics.checkNotNullParameter(videoFeedViewHolder, "holder");
            throw null;
        }

        Log.d("ForumFeedListAdapter", "onBindViewHolder " + videoFeedViewHolder);
        // The position comes from RecyclerView and must be below products.size(), which is what
        // getItemCount reports.
        Object item = this.products.get(position);
        Intrinsics.checkExpressionValueIsNotNull(item, "listOfVideoProduct[position]");
        VideoProduct product = (VideoProduct)item;
        VideoProductBinding binding = videoFeedViewHolder.getBinding();
        binding.setProduct(product);

        View root = binding.getRoot();
        Intrinsics.checkExpressionValueIsNotNull(root, "root");
        // The avatar URL is loaded with a fade-in and forced to 50 by 50 before it goes into
        // userLogo.
        RequestBuilder logoRequest = CommonUtils.getComponentFromContext(root.getContext()).loadDrawable(product.getFromUserLogo());
        logoRequest.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
        logoRequest.cloneCurrent().overrideSize(50, 50).into(videoFeedViewHolder.getBinding().userLogo);

        TextView label = binding.userName;
        Intrinsics.checkExpressionValueIsNotNull(label, "userName");
        label.setText(product.getFromUserName());

        label = binding.descriptionText;
        Intrinsics.checkExpressionValueIsNotNull(label, "forumVideoTitle");
        label.setText(product.getTitle());

        int productWidth = product.getWidth();
        int productHeight = product.getHeight();

        VideoProductBinding containerBinding = videoFeedViewHolder.getBinding();
        if (containerBinding == null) {
            Intrinsics.checkNotNullParameter(containerBinding, "binding");
            throw null;
        } else {
            // the video container spans the screen width minus margins, landscape videos keep their aspect ratio
            int height;
            // For example, on a screen 1080 px wide where 30 dp is 90 px, imageWidth is 990. A
            // 1920 by 1080 video gives 1080 * 990 / 1920 = 556 after integer division. A 720 by
            // 1280 or a square video gives a 990 by 990 card.
            int imageWidth = DensityUtils.getScreenWidth() - DensityUtils.dpToPx(30.0F);
            if (productWidth > productHeight) {
                // Multiplying before dividing keeps integer precision. The division only runs when
                // width exceeds height, so a 0 by 0 product takes the square branch and never
                // divides by zero.
                height = productHeight * imageWidth / productWidth;
            } else {
                height = imageWidth;
            }

            FrameLayout videoRoot = containerBinding.contentCard;
            Intrinsics.checkExpressionValueIsNotNull(videoRoot, "binding.forumVideoContainer");
            ViewGroup.LayoutParams params = videoRoot.getLayoutParams();
            params.width = imageWidth;
            params.height = height;
            videoRoot = containerBinding.contentCard;
            Intrinsics.checkExpressionValueIsNotNull(videoRoot, "binding.forumVideoContainer");
            // Setting the params back makes the view request a new layout at the changed size;
            // changing the fields alone would not do that.
            videoRoot.setLayoutParams(params);
            Integer[] dimen = new Integer[]{imageWidth, height};

            root = binding.getRoot();
            Intrinsics.checkExpressionValueIsNotNull(root, "root");
            RequestBuilder imageRequest = CommonUtils.getComponentFromContext(root.getContext()).loadDrawable(product.getCoverUrl());
            imageRequest.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
            // The sharp cover is decoded at exactly the card size computed above, so it fills the
            // card.
            imageRequest.overrideSize(dimen[0], dimen[1]).into(videoFeedViewHolder.getBinding().thumbnail);

            root = binding.getRoot();
            Intrinsics.checkExpressionValueIsNotNull(root, "root");
            // This is a second load of the same cover URL, blurred with BlurTransformation(10, 3)
            // and decoded at only 100 by 100 for the divider image.
            imageRequest = CommonUtils.getComponentFromContext(root.getContext()).loadDrawable(product.getCoverUrl())
                    .applyOptions(com.bumptech.glide.request.RequestOptions.bitmapTransform(new BlurTransformation(10, 3)));
            imageRequest.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
            int size = 100;
            imageRequest.overrideSize(size, size).into(videoFeedViewHolder.getBinding().divider);

            // The like, download, share and quick-share counts all pass through
            // CountFormatter.formatCount before display.
            label = binding.like;
            Intrinsics.checkExpressionValueIsNotNull(label, "like");
            label.setText(CountFormatter.formatCount(product.getLikeCount()));

            label = binding.download;
            Intrinsics.checkExpressionValueIsNotNull(label, "download");
            label.setText(CountFormatter.formatCount(product.getDownloadCount()));

            label = binding.share;
            Intrinsics.checkExpressionValueIsNotNull(label, "share");
            label.setText(CountFormatter.formatCount(product.getShareCount()));

            label = binding.priceText;
            Intrinsics.checkExpressionValueIsNotNull(label, "quickShare");
            label.setText(CountFormatter.formatCount(product.getQuickShareCount()));

            AppCompatTextView quickShare = binding.priceText;
            // The icon follows whichever ShareTarget getSharePlatform reports at bind time, so a
            // platform change shows only after the row is bound again.
            ShareTarget shareTarget = ((VideoShareHelper) videoFeedViewHolder.getVideoInteract()).getSharePlatform();
            View holderRoot = videoFeedViewHolder.getBinding().getRoot();
            Intrinsics.checkExpressionValueIsNotNull(holderRoot, "binding.getRoot()");
            Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(holderRoot.getContext(), shareTarget.iconRes);
            size = DensityUtils.dpToPx(25.0F);
            if (icon == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the
            // icon would have no size; here it becomes a 25 dp square. A null drawable for iconRes
            // throws before this point.
            icon.setBounds(0, 0, size, size);
            quickShare.setCompoundDrawables(icon, null, null, null);

            videoFeedViewHolder.updateLikeAnimation();

            // Liked rows jump straight to frame 11 and all other rows to frame 0, without playing,
            // so a rebound row shows its state at once.
            if (product.getHasLiked()) {
                LottieAnimationView animation = binding.likeAnimation;
                Intrinsics.checkExpressionValueIsNotNull(animation, "likeLottie");
                animation.setFrame(11);
            } else {
                LottieAnimationView animation = binding.likeAnimation;
                Intrinsics.checkExpressionValueIsNotNull(animation, "likeLottie");
                animation.setFrame(0);
            }

            // Each tappable view gets its own SwitchClickListener with a distinct index from 0 to
            // 7 and the same holder; the index selects the action inside that listener. These
            // listeners are set again on every bind.
            binding.userLogo.setOnClickListener(new unnamed.SwitchClickListener(0, videoFeedViewHolder));

            TextView name = binding.userName;
            name.setOnClickListener(new unnamed.SwitchClickListener(1, videoFeedViewHolder));

            ((TextView) binding.like).setOnClickListener(new unnamed.SwitchClickListener(2, videoFeedViewHolder));
            binding.likeAnimation.setOnClickListener(new unnamed.SwitchClickListener(3, videoFeedViewHolder));

            ((TextView) binding.download).setOnClickListener(new unnamed.SwitchClickListener(4, videoFeedViewHolder));
            binding.downloadAnimation.setOnClickListener(new unnamed.SwitchClickListener(5, videoFeedViewHolder));

            ((TextView) binding.share).setOnClickListener(new unnamed.SwitchClickListener(6, videoFeedViewHolder));

            binding.priceText.setOnClickListener(new unnamed.SwitchClickListener(7, videoFeedViewHolder));
        }
    }

    /**
     * Counterpart of onViewAttachedToWindow: it stops any looping download animation when the row
     * leaves the window, and attaching again restarts it from the product's state.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder)holder;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        } else {
            // Rewinding to frame 0 follows cancelAnimation, so the view shows the first download frame again.
            videoFeedViewHolder.getBinding().downloadAnimation.cancelAnimation();
            LottieAnimationView downloadAnimation = videoFeedViewHolder.getBinding().downloadAnimation;
            Intrinsics.checkExpressionValueIsNotNull(downloadAnimation, "binding.downloadLottie");
            downloadAnimation.setFrame(0);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder)holder;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        } else {
            // product is whatever the last bind set, so it is null for a holder that was never
            // bound. Otherwise, any listener kept on the VideoShareHelper for that video URL is
            // removed.
            VideoProduct product = videoFeedViewHolder.getBinding().product;
            if (product != null) {
                String url = product.getVideoUrl();
                if (url != null) {
                    ((VideoShareHelper) videoFeedViewHolder.getVideoInteract()).removeUrlListener(url);
                }
            }
            // Clearing both cover images stops a reused row from showing the previous product's
            // thumbnail or blurred cover while the new loads are still running.
            videoFeedViewHolder.getBinding().thumbnail.setImageDrawable(null);
            videoFeedViewHolder.getBinding().divider.setImageDrawable(null);
            videoFeedViewHolder.getBinding().likeAnimation.cancelAnimation();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent == null) {
            Intrinsics.checkNotNullParameter(parent, "parent");
            throw null;
        } else {
            Log.d("ForumFeedListAdapter", "onCreateViewHolder");
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the row view itself. parent is still
            // passed so that layout params resolve against it.
            VideoProductBinding binding = VideoProductBinding.inflate(inflater, parent, false);
            Intrinsics.checkExpressionValueIsNotNull(binding, "ItemForumFeedBinding.inf….context), parent, false)");
            TrackerSpec videoInteract = this.videoInteract;
            // Every holder receives the same videoInteract instance.
            return new VideoFeedViewHolder(binding, videoInteract);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder)holder;
        if (holder == null) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            throw null;
        } else {
            // The downloading flag is checked on each attach, so the animation matches the
            // product's current state rather than its state at bind time.
            VideoProduct product = videoFeedViewHolder.getBinding().product;
            if (product != null) {
                // keep the download animation looping while a download is running
                if (product.getDownloading()) {
                    LottieAnimationView downloadAnimation = videoFeedViewHolder.getBinding().downloadAnimation;
                    Intrinsics.checkExpressionValueIsNotNull(downloadAnimation, "binding.downloadLottie");
                    // An infinite repeat count loops the Lottie animation without end while
                    // downloading.
                    downloadAnimation.setRepeatCount(ValueAnimator.INFINITE);
                    videoFeedViewHolder.getBinding().downloadAnimation.playAnimation();
                } else {
                    // When no download is running, the animation is stopped and rewound to frame
                    // 0, the same as on detach.
                    videoFeedViewHolder.getBinding().downloadAnimation.cancelAnimation();
                    LottieAnimationView downloadAnimation = videoFeedViewHolder.getBinding().downloadAnimation;
                    Intrinsics.checkExpressionValueIsNotNull(downloadAnimation, "binding.downloadLottie");
                    downloadAnimation.setFrame(0);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.products.size();
    }

    /**
     * A null videoInteract throws. The products list always starts empty.
     */
    public ForumFeedListAdapter(TrackerSpec videoInteract) {
        super();
        if (videoInteract == null) {
            Intrinsics.checkNotNullParameter(videoInteract, "iVideoInteract");
            throw null;
        } else {
            this.videoInteract = videoInteract;
            this.products = new ArrayList();
        }
    }
}
