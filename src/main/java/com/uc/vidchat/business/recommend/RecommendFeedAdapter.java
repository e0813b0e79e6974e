/*
 * Feeds VideoProduct items into a RecyclerView of VideoViewHolder pages. It binds the forum name,
 * author, like/download/share counts and cover image. Each holder's presenter is cast to
 * VideoShareHelper. On attach a holder registers a result callback keyed by its forum id and sends
 * a join-exposure hit, and on detach the callback is removed. Recycling removes the URL listener
 * and clears the tag, product, cover and running animations. The adapter adds itself to the global
 * ForumJoinEventCenter at construction and removes itself on ON_DESTROY. onForumChanged copies
 * join flags without notifying, and ON_START rebinds everything.
 */
package com.uc.vidchat.business.recommend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.uc.vidchat.R;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.packages.CommonUtils;
import app.feed.holder.VideoFeedViewModel;
import app.feed.holder.VideoViewHolder;
import app.share2.ShareTarget;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;
import f.r.j.c.share.ForumJoinEventCenter;
import app.ui.binding.VideoPlayerItemBinding;

import java.util.ArrayList;
import java.util.List;

public final class RecommendFeedAdapter extends RecyclerView.Adapter<VideoViewHolder>
        implements LifecycleObserver, ForumJoinEventCenter.ForumJoinListener {
    /**
     * Changed in place by addProduct, replaceProduct and appendProducts. getData returns this same
     * list, so changes made through it skip the notify calls.
     */
    public List<VideoProduct> data = new ArrayList<>();
    /**
     * Supplies the player controller that every new holder shares.
     */
    public VideoFeedViewModel holderFactory;

    public RecommendFeedAdapter(Context context, VideoFeedViewModel playbackService) {
        super();
        holderFactory = playbackService;
        // Removal happens only in onActivityDestroy, so the adapter must also be added as a
        // lifecycle observer, or it stays registered.
        ForumJoinEventCenter.Companion.getInstance().globalListeners.add(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onActivityDestroy() {
        ForumJoinEventCenter.Companion.getInstance().globalListeners.remove(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onActivityStart() {
        // Rebinds every item so that join flags changed by onForumChanged show up.
        notifyDataSetChanged();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        VideoPlayerItemBinding binding = DataBindingUtil.inflate(inflater, R.layout.video_player_item, parent, false);
        return new VideoViewHolder(binding, holderFactory.getPlayerController());
    }

    @Override
    public int getItemCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Guards against an empty list only; the position is taken to be in range.
        if (data != null && data.size() > 0) {
            VideoProduct product = data.get(position);
            // The item view's tag points back to its holder so code holding only the view can
            // reach it; cleared on recycle.
            holder.itemView.setTag(holder);
            holder.product = product;
            if (product != null && product.getForumEntity() != null) {
                holder.binding.forumName.setText(product.getForumEntity().getName());
            }
            holder.bindAuthorInfo();
            // Liked items jump straight to frame 9 of the like animation and others to frame 0,
            // without playing it.
            if (holder.product.getHasLiked()) {
                holder.binding.interactionBinding.likeAnimation.setFrame(9);
            } else {
                holder.binding.interactionBinding.likeAnimation.setFrame(0);
            }
            holder.binding.interactionBinding.downloadAnimation.setTag(product);
            holder.binding.interactionBinding.likeAnimation.setTag(product);
            holder.updateFollowState(false);
            // Each count goes through CountFormatter before display.
            holder.binding.interactionBinding.like.setText(CountFormatter.formatCount(holder.product.getLikeCount()));
            holder.binding.interactionBinding.download.setText(CountFormatter.formatCount(holder.product.getDownloadCount()));
            holder.binding.interactionBinding.quickShare.setText(CountFormatter.formatCount(holder.product.getQuickShareCount()));
            holder.binding.interactionBinding.share.setText(CountFormatter.formatCount(holder.product.getShareCount()));
            // Every bound page starts in the not-playing state.
            holder.setPlaying(false);
            // The controller must be a VideoShareHelper, here and in the detach, recycle
            // and attach callbacks.
            ShareTarget shareTarget = ((VideoShareHelper) holder.presenter).getSharePlatform();
            // The quick-share icon follows the helper's current share platform and is drawn above
            // the label.
            holder.binding.interactionBinding.quickShare.setCompoundDrawablesWithIntrinsicBounds(0, shareTarget.iconRes, 0, 0);
            // Glide loads the cover at the product's own width and height and keeps the source
            // data in its disk cache.
            CommonUtils.getComponentFromContext(holder.itemView.getContext()).loadDrawable(product.getCoverUrl())
                    .diskCacheStrategy(DiskCacheStrategy.DATA).cloneCurrent()
                    .override(product.getWidth(), product.getHeight()).into(holder.binding.coverImage);
        }
    }

    @Override
    public void onViewDetachedFromWindow(VideoViewHolder holder) {
        // Rewinds the download animation so a page that comes back doesn't show it half-played.
        holder.binding.interactionBinding.downloadAnimation.cancelAnimation();
        holder.binding.interactionBinding.downloadAnimation.setFrame(0);
        ((VideoShareHelper) holder.presenter).removeResultCallback(holder);
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        TrackerSpec controller = holder.presenter;
        // product must still be set here; it is nulled only after its URL has been used to remove
        // the listener.
        String videoUrl = holder.product.getVideoUrl();
        ((VideoShareHelper) controller).removeUrlListener(videoUrl);
        holder.itemView.setTag(null);
        holder.product = null;
        holder.binding.coverImage.setImageDrawable(null);
        // The cover shows again until the next item's playback starts.
        holder.binding.coverImage.setVisibility(View.VISIBLE);
        // Only running animations are cancelled; the download animation is also rewound to frame
        // 0.
        if (holder.binding.interactionBinding.likeAnimation.isAnimating()) {
            holder.binding.interactionBinding.likeAnimation.cancelAnimation();
        }
        if (holder.binding.interactionBinding.downloadAnimation.isAnimating()) {
            holder.binding.interactionBinding.downloadAnimation.cancelAnimation();
            holder.binding.interactionBinding.downloadAnimation.setFrame(0);
        }
    }

    @Override
    public void onViewAttachedToWindow(VideoViewHolder holder) {
        holder.updateFollowState(false);
        holder.setPlaying(false);
        // Expects a non-null forum entity. A join flag of 0 sends a join hit with the forum, reco
        // and item ids.
        if (holder.product.getForumEntity().getJoinInFlag() == 0) {
            UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder("join");
            hitBuilder.setEventPage("page_vidchat_home");
            hitBuilder.setProperty("ev_ct", "feed");
            hitBuilder.setProperty("spm", CommonUtils.buildVidchatKey("home", "video", "ul2"));
            hitBuilder.setProperty("chat_id", "" + holder.product.getForumEntity().getId());
            hitBuilder.setProperty("reco_id", "" + holder.product.getRecoId());
            hitBuilder.setProperty("item_id", "" + holder.product.getItemId());
            UTAnalytics.s_instance.getDefaultTracker().send(hitBuilder.build());
        }
        TrackerSpec controller = holder.presenter;
        // The callback is keyed by forum id and removed again in onViewDetachedFromWindow.
        long forumId = holder.product.getForumEntity().getId();
        ((VideoShareHelper) controller).addResultCallback(forumId, holder);
    }

    /**
     * 将product数据添加到实际数据集中，并通知底层RecyclerView有新数据需要绘制到界面。
     *
     * @param product  新的视频列表和需要添加的新的数据
     */
    public void addProduct(int position, VideoProduct product) {
        // position may be anything from 0 to the current size; a position equal to the size
        // appends.
        data.add(position, product);
        notifyItemInserted(position);
    }

    public void replaceProduct(int position, VideoProduct product) {
        // Removing and then adding at the same index keeps the list length; position must be below
        // the size.
        data.remove(position);
        data.add(position, product);
        // The item stands in the same place: told as inserted, the pager moved its page past it.
        notifyItemChanged(position);
    }

    /**
     * 将product数据添加到实际数据集中，并通知底层RecyclerView有新数据需要绘制到界面。
     *
     * @param products 新的视频列表和需要添加的新的数据
     */
    public void appendProducts(List<VideoProduct> products) {
        // The start is captured before addAll. For example, 10 items plus 5 new ones gives
        // notifyItemRangeInserted(10, 5).
        int positionStart = data.size();
        data.addAll(products);
        notifyItemRangeInserted(positionStart, products.size());
    }

    public List<VideoProduct> getData() {
        return data;
    }


    @Override
    public void onForumChanged(ForumEntity forum) {
        // Matches by forum id, so every video of that forum is updated. No notify call is made, so
        // the change shows at the next bind or at ON_START.
        for (VideoProduct p : data) {
            if (p.getForumEntity().getId() != forum.getId()) {
                continue;
            }
            p.getForumEntity().setJoinInFlag(forum.getJoinInFlag());
        }
    }

}
