/*
 * Adapts a list of VideoProduct items to VideoDetailViewHolder rows built from the
 * item_zone_recommend layout. Binding sets the like animation frame, the formatted interaction
 * counts and the quick-share icon, then loads the cover image at the product's size. Recycling
 * undoes this: it drops the holder's URL listener, clears tags and the product, and resets the
 * cover and animations. Detach resets the download animation and attach refreshes the download
 * state. Items are added through appendData, and ON_START forces a full rebind.
 */
package com.uc.vidchat.business.detail;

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
import com.uc.vidchat.model.entity.VideoProduct;

import app.detail.DetailViewModel;
import app.detail.VideoDetailViewHolder;
import app.share2.ShareTarget;
import f.r.j.c.share.CountFormatter;
import f.r.j.c.share.VideoShareHelper;
import app.ui.binding.ZoneRecommendBinding;
import app.packages.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频详情页面Adapter
 *
 */
public final class DetailFeedAdapter extends RecyclerView.Adapter<VideoDetailViewHolder>
    implements LifecycleObserver {

  /**
   * Used here only to supply the feed source for each new holder.
   */
  public DetailViewModel presenter;
  /**
   * getData hands out this same list, so a caller that changes it must also notify the adapter.
   */
  public List<VideoProduct> data = new ArrayList<>();

  @Override
  public VideoDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ZoneRecommendBinding binding =
        DataBindingUtil.inflate(
            LayoutInflater.from(parent.getContext()), R.layout.item_zone_recommend, parent, false);
    // The holder receives the presenter's feed source when it is created, not when it is bound.
    VideoDetailViewHolder holder = new VideoDetailViewHolder(binding, presenter.getFeedSource());
    return holder;
  }

  @Override
  public void onBindViewHolder(VideoDetailViewHolder holder, int position) {
    // With an empty list the row is left untouched; getItemCount reports 0 in that case, so this
    // is rarely reached.
    if (data != null && data.size() > 0) {
      VideoProduct product = data.get(position);
      holder.itemView.setTag(holder);
      holder.product = product;
      // reset like state
      holder.updateLikeAnimation();
      // set to init frame while the holder is rebind
      if ((holder.product.getHasLiked())) {
        holder.binding.zoneInteraction.likeLottie.setFrame(9);
      } else {
        holder.binding.zoneInteraction.likeLottie.setFrame(0);
      }
      // set the tag for holder finding
      holder.binding.zoneInteraction.downloadLottie.setTag(product);
      holder.binding.zoneInteraction.likeLottie.setTag(product);

      holder.updateDownloadState();

      // 更新数字
      holder.binding.zoneInteraction.like.setText(CountFormatter.formatCount(holder.product.getLikeCount()));
      holder.binding.zoneInteraction.download.setText(CountFormatter.formatCount(holder.product.getDownloadCount()));
      holder.binding.zoneInteraction.quickShare.setText(CountFormatter.formatCount(holder.product.getQuickShareCount()));
      holder.binding.zoneInteraction.share.setText(CountFormatter.formatCount(holder.product.getShareCount()));
      // The holder's presenter must be a VideoShareHelper. The share target's icon is placed as
      // the top drawable of the quick-share label.
      ShareTarget target = ((VideoShareHelper) holder.presenter).getSharePlatform();
      holder.binding.zoneInteraction.quickShare.setCompoundDrawablesWithIntrinsicBounds(0, target.iconRes, 0, 0);

      // send request to load video cover
      CommonUtils.getComponentFromContext(holder.itemView.getContext())
          .loadDrawable(product.getCoverUrl())
          .diskCacheStrategy(DiskCacheStrategy.DATA)
          .cloneCurrent()
          .override(product.getWidth(), product.getHeight())
          .into(holder.binding.coverImage);
    }
  }

  @Override
  public void onViewDetachedFromWindow(VideoDetailViewHolder holder) {
    // reset the download animation
    holder.binding.zoneInteraction.downloadLottie.cancelAnimation();
    holder.binding.zoneInteraction.downloadLottie.setFrame(0);
  }

  @Override
  public void onViewRecycled(VideoDetailViewHolder holder) {
    // The URL has to be read before the product is cleared, because the listener is removed by
    // that URL.
    String httpUrl = holder.product.getVideoUrl();
    ((VideoShareHelper) holder.presenter).removeUrlListener(httpUrl);
    holder.itemView.setTag(null);
    holder.product = null;
    // set to default cover
    holder.binding.coverImage.setImageDrawable(null);
    // The cover is made visible again because DetailVideoPlaybackService hides it once the first
    // video frame is rendered.
    holder.binding.coverImage.setVisibility(View.VISIBLE);
    // Both animations are cancelled so a reused view does not carry on the previous item's
    // animation. The download animation is also rewound to frame 0.
    if (holder.binding.zoneInteraction.likeLottie.isAnimating()) {
      holder.binding.zoneInteraction.likeLottie.cancelAnimation();
    }
    if (holder.binding.zoneInteraction.downloadLottie.isAnimating()) {
      holder.binding.zoneInteraction.downloadLottie.cancelAnimation();
      holder.binding.zoneInteraction.downloadLottie.setFrame(0);
    }
  }

  @Override
  public void onViewAttachedToWindow(VideoDetailViewHolder holder) {
    // refresh download state
    holder.updateDownloadState();
  }

  /**
   * constructor
   *
   * @param ctx     the current used activity
   * @param manager the current presenter
   */
  public DetailFeedAdapter(Context ctx, DetailViewModel manager) {
    presenter = manager;
  }

  public List<VideoProduct> getData() {
    return data;
  }

  @Override
  public int getItemCount() {
    // A null list counts as zero rows.
    return data != null ? data.size() : 0;
  }

  public void appendData(List<VideoProduct> data) {
    // The size is taken before addAll, so it is the index of the first new item. For example, 10
    // existing items plus 5 new ones passes 10 and 5. A null list throws.
    int oldPos = this.data.size();
    this.data.addAll(data);
    notifyItemRangeInserted(oldPos, data.size());
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onActivityStart() {
    // Rebinds every row on ON_START, which refreshes counts and like and download state after the
    // page returns.
    notifyDataSetChanged();
  }
}
