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
   * Used by onCreateViewHolder for the feed source; set by the constructor.
   */
  public DetailViewModel presenter;
  /**
   * This is the live list: getData hands it out directly and appendData adds to it in place.
   */
  public List<VideoProduct> data = new ArrayList<>();

  @Override
  public VideoDetailViewHolder onCreateViewHolder(ViewGroup p, int viewType) {
    ZoneRecommendBinding b =
        (ZoneRecommendBinding) DataBindingUtil.inflate(
            LayoutInflater.from(p.getContext()), R.layout.item_zone_recommend, p, false);
    VideoDetailViewHolder holder = new VideoDetailViewHolder(b, presenter.getFeedSource());
    return holder;
  }

  @Override
  public void onBindViewHolder(VideoDetailViewHolder h, int pos) {
    // With empty data nothing is bound.
    if (data != null && data.size() > 0) {
      VideoProduct pro = data.get(pos);
      h.itemView.setTag(h);
      h.product = pro;
      // reset like state
      h.updateLikeAnimation();
      // set to init frame while the holder is rebind
      if ((h.product.getHasLiked())) {
        // Frame 9 when liked, 0 otherwise, so a rebound holder never keeps the previous item's
        // frame.
        h.binding.zoneInteraction.likeLottie.setFrame(9);
      } else {
        h.binding.zoneInteraction.likeLottie.setFrame(0);
      }
      // set the tag for holder finding
      h.binding.zoneInteraction.downloadLottie.setTag(pro);
      h.binding.zoneInteraction.likeLottie.setTag(pro);

      h.updateDownloadState();

      // 更新数字
      h.binding.zoneInteraction.like.setText(CountFormatter.formatCount(h.product.getLikeCount()));
      h.binding.zoneInteraction.download.setText(CountFormatter.formatCount(h.product.getDownloadCount()));
      h.binding.zoneInteraction.quickShare.setText(CountFormatter.formatCount(h.product.getQuickShareCount()));
      h.binding.zoneInteraction.share.setText(CountFormatter.formatCount(h.product.getShareCount()));
      // The holder's presenter must be a VideoShareHelper, or this cast throws.
      ShareTarget target = ((VideoShareHelper) h.presenter).getSharePlatform();
      h.binding.zoneInteraction.quickShare.setCompoundDrawablesWithIntrinsicBounds(0, target.iconRes, 0, 0);

      // send request to load video cover
      CommonUtils.getComponentFromContext(h.itemView.getContext())
          .loadDrawable(pro.getCoverUrl())
          .diskCacheStrategy(DiskCacheStrategy.DATA)
          .cloneCurrent()
          .override(pro.getWidth(), pro.getHeight())
          .into(h.binding.coverImage);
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
    // Expects the product set by onBindViewHolder; a holder that was never bound throws here.
    String httpUrl = holder.product.getVideoUrl();
    ((VideoShareHelper) holder.presenter).removeUrlListener(httpUrl);
    holder.itemView.setTag(null);
    holder.product = null;
    // set to default cover
    holder.binding.coverImage.setImageDrawable(null);
    holder.binding.coverImage.setVisibility(View.VISIBLE);
    // Only views still animating are reset.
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
    return data != null ? data.size() : 0;
  }

  public void appendData(List<VideoProduct> data) {
    // The size is taken before addAll, so it is the index of the first new item. For example, 10
    // existing items plus 5 new ones passes 10. A null list throws.
    int oldPos = this.data.size();
    this.data.addAll(data);
    notifyItemInserted(oldPos);
  }

  /**
   * Rebinds every row on start, so counts and download state are refreshed after the page returns.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onActivityStart() {
    notifyDataSetChanged();
  }
}
