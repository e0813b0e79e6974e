/*
 * Binds a list of VideoProduct entries to RecyclerView rows built from VideoDescriptionBinding,
 * each held by a VideoProductHolder. Binding fills in the text and counts, sizes the content card
 * and thumbnail from the item's dimensions, and starts three image loads: the poster's avatar, the
 * cover and a blurred cover. The list grows only through appendData and is handed out live through
 * getData. Account changes rewrite the matching posters' names and avatars. The attach, detach and
 * recycle callbacks stop animations and release images and the player, and because the adapter
 * observes a lifecycle, every row is rebound on ON_START.
 */
package com.uc.vidchat.business.forum;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.content.res.AppCompatResources;

import com.uc.vidchat.R;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.model.entity.VideoProduct;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import f.r.e.image.RequestBuilder;
import app.display.DensityUtils;
import app.packages.CommonUtils;
import app.forum.feed.BlurTransformation;
import app.forum.feed.ForumViewModel;
import app.forum.feed.VideoProductHolder;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.VideoShareHelper;
import app.ui.binding.VideoDescriptionBinding;

import java.util.ArrayList;
import java.util.List;

public class ForumFeedAdapter extends RecyclerView.Adapter<VideoProductHolder> implements LifecycleObserver {
    public Context context;
    public ForumViewModel viewModel;
    /**
     * The list starts empty and only grows. getData returns this same list, and
     * ForumVideoFeedActivity passes it to its playback service.
     */
    public List<VideoProduct> data = new ArrayList<>();

    public ForumFeedAdapter(Context context, ForumViewModel viewModel) {
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public VideoProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoDescriptionBinding binding = DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.video_description_layout, parent, false);
        // Each holder is given the view model's data source when it is created.
        return new VideoProductHolder(binding, viewModel.getDataSource());
    }

    public void onAccountUpdated(AccountInfo info) {
        // Only account statuses 1 and 2 lead to any change; all other statuses are ignored.
        if (1 == info.getStatus()
                || 2 == info.getStatus()) {
            boolean dataChange = false;

            for (VideoProduct item : data) {
                // Items are matched on poster id, and items with a null poster id are skipped.
                // Every matching item is updated, not just the first one.
                if (item.getFromUserId() != null && item.getFromUserId().equals(info.getUserId())) {
                    item.setFromUserName(info.getNickName());
                    item.setFromUserLogo(info.getAvatarUrl());
                    dataChange = true;
                }
            }

            // A single full refresh covers all the updated rows, and nothing is refreshed when no
            // item matched.
            if (dataChange) {
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBindViewHolder(VideoProductHolder holder, int position) {
        // Binding does nothing while the list is empty.
        if (data == null || data.size() <= 0) {
            return;
        }

        VideoProduct item = data.get(position);

        Context context = this.context;

        // The holder is stored as the row's tag. scrollToPlay in the activity reads this tag back
        // from the view to attach the player, and onViewRecycled clears it.
        holder.itemView.setTag(holder);
        holder.product = item;
        holder.binding.userName.setText(item.getFromUserName());
        holder.binding.userLogo.setOnClickListener(v -> holder.openUserProfile(v));
        holder.binding.setTitle(item.getTitle());
        holder.refreshLikeAnimation();

        // The like animation jumps straight to frame 11 for a liked item and to frame 0 otherwise,
        // so a reused row never keeps the previous item's state.
        if (holder.product.getHasLiked()) {
            holder.binding.likeAnimation.setFrame(11);
        } else {
            holder.binding.likeAnimation.setFrame(0);
        }

        holder.binding.like.setText(CountFormatter.formatCount(item.getLikeCount()));
        holder.binding.download.setText(CountFormatter.formatCount(item.getDownloadCount()));
        // priceText shows the quick-share count, with the share platform's icon on its left.
        holder.binding.priceText.setText(CountFormatter.formatCount(item.getQuickShareCount()));

        VideoShareHelper presenter = (VideoShareHelper) holder.presenter;

        Drawable drawable = AppCompatResources.getDrawable(context, presenter.getSharePlatform().iconRes);
        final int dimension = DensityUtils.dpToPx(25);
        // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to a
        // 25 dp square first; with empty bounds the icon would not be drawn at that size.
        drawable.setBounds(0, 0, dimension, dimension);
        holder.binding.priceText.setCompoundDrawables(drawable, null, null, null);

        holder.binding.share.setText(CountFormatter.formatCount(item.getShareCount()));

        holder.refreshDownloadAnimation();

        int resolvedHeight, resolvedWidth;

        // Items wider than they are tall keep the card width and scale the height by the aspect
        // ratio. For example, a 1280x720 item in a 600 px card gets 600 * 720 / 1280 = 337 px,
        // because the multiplication happens first and the integer division truncates. Square and
        // taller items get a square card, and this branch is the only one that divides.
        if (item.getWidth() > item.getHeight()) {
            resolvedWidth = holder.cardWidth;
            resolvedHeight = resolvedWidth * item.getHeight() / item.getWidth();
        } else {
            resolvedWidth = holder.cardWidth;
            resolvedHeight = resolvedWidth;
        }

        ViewGroup.LayoutParams layoutParams = holder.binding.contentCard.getLayoutParams();
        layoutParams.width = resolvedWidth;
        layoutParams.height = resolvedHeight;
        holder.binding.contentCard.setLayoutParams(layoutParams);

        // The thumbnail gets the same size as the card.
        layoutParams = holder.binding.thumbnail.getLayoutParams();
        layoutParams.width = resolvedWidth;
        layoutParams.height = resolvedHeight;
        holder.binding.thumbnail.setLayoutParams(layoutParams);

        RequestBuilder requestBuilder = CommonUtils.getComponentFromContext(context)
                .loadDrawable(item.getFromUserLogo());
        requestBuilder.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
        // The avatar is requested at 50x50 px with high priority.
        requestBuilder.cloneCurrent().override(50, 50)
                .priority(Priority.HIGH)
                .into(holder.binding.userLogo);

        requestBuilder = CommonUtils.getComponentFromContext(context)
                .loadDrawable(item.getCoverUrl());
        requestBuilder.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
        // The cover is requested at the card's computed size.
        requestBuilder.override(resolvedWidth, resolvedHeight)
                .into(holder.binding.thumbnail);

        requestBuilder = CommonUtils.getComponentFromContext(context)
                .loadDrawable(item.getCoverUrl())
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(10, 3)));
        requestBuilder.transition(GenericTransitionOptions.with(android.R.anim.fade_in));
        requestBuilder.override(100, 100)
                .into(holder.binding.divider);
    }

    @Override
    public void onViewDetachedFromWindow(VideoProductHolder holder) {
        // When the row leaves the window, a running download animation is cancelled and rewound;
        // onViewAttachedToWindow then has the holder refresh it.
        if (holder.binding.downloadAnimation.isAnimating()) {
            holder.binding.downloadAnimation.cancelAnimation();
            holder.binding.downloadAnimation.setFrame(0);
        }
    }

    @Override
    public void onViewRecycled(VideoProductHolder holder) {
        // This undoes what the bind set up: the tag read by scrollToPlay, the three images, the
        // player and any running like animation.
        holder.itemView.setTag(null);

        holder.binding.userLogo.setImageDrawable(null);
        holder.binding.player.setPlayer(null);

        holder.binding.thumbnail.setImageDrawable(null);
        holder.binding.divider.setImageDrawable(null);
        if (holder.binding.likeAnimation.isAnimating()) {
            holder.binding.likeAnimation.cancelAnimation();
        }
    }

    @Override
    public void onViewAttachedToWindow(VideoProductHolder holder) {
        holder.refreshDownloadAnimation();
    }

    public List<VideoProduct> getData() {
        return data;
    }

    @Override
    public int getItemCount() {
        // Returns zero when the list is null.
        return data != null ? data.size() : 0;
    }

    /**
     * This runs on ON_START of whichever lifecycle the adapter is added to, and it rebinds every
     * row.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onActivityResume() {
        notifyDataSetChanged();
    }

    /**
     * An empty list does nothing. Otherwise notifyItemRangeInserted is called with the old size as
     * the start index and the number of items added.
     */
    public void appendData(List<VideoProduct> products) {
        if (products.size() > 0) {
            // The old size is captured before adding, so 10 existing items plus 5 new ones notify
            // positions 10 to 14.
            int currentSize = data.size();

            data.addAll(products);
            notifyItemRangeInserted(currentSize, products.size());
        }
    }
}
