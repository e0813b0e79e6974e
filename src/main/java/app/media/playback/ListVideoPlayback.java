/*
 * Drives one shared player across the items of a RecyclerView. selectTarget sends event 103 to the
 * previous position's holder and event 102, with the player and a ListProductCallback, to the new
 * one. It then prepares the URL of the product that holder reported, if any. ListPlayerListener
 * forwards player events to currentHolder, so only the selected holder receives them.
 */
package app.media.playback;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.vidchat.common.av.PlayerManager;
import com.uc.vidchat.model.entity.VideoProduct;


import com.google.android.exoplayer2.SimpleExoPlayer;

public final class ListVideoPlayback {

  public VideoHolder currentHolder;
  /**
   * -1 until the first selectTarget, which is what skips notifying an old holder.
   */
  public int currentPosition;
  public VideoProduct videoProduct;
  public final PlayerManager playerManager;
  public final ListPlayerListener playerListener;
  public final RecyclerView recyclerView;

  public ListVideoPlayback(Context context, Lifecycle lifecycle, RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
    this.currentPosition = -1;
    this.playerManager = new PlayerManager(context);
    this.playerListener = new ListPlayerListener(this);
    lifecycle.addObserver(this.playerManager);
    this.playerManager.setListener(this.playerListener);
  }

  /**
   * Returns null when the position has no laid-out view holder; a holder that is found must
   * implement VideoHolder or the cast throws ClassCastException.
   */
  public final VideoHolder findHolder(int position) {
    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
    if (holder != null) {
      return (VideoHolder) holder;
    } else {
      Log.w("ListVideoPlayback", "Find callback null at " + position);
      return null;
    }
  }

  /**
   * For example, moving from 2 to 5 sends 103 to holder 2 and 102 to holder 5, then sets
   * currentPosition to 5.
   */
  public final void selectTarget(int targetPosition) {
    Log.d("ListVideoPlayback", "onTargetFound " + targetPosition);
    if (this.currentPosition != -1) {
      this.playerManager.setPlayWhenReady(true);

      VideoHolder oldHolder = this.findHolder(this.currentPosition);
      if (oldHolder != null) {
        oldHolder.onPlayerEvent(103, null, null);
      }
    }

    // Cleared before the event so a product from the previous target can't be prepared for this
    // one.
    this.videoProduct = null;
    this.currentHolder = this.findHolder(targetPosition);
    VideoHolder holder = this.currentHolder;
    if (holder != null) {
      SimpleExoPlayer player = this.playerManager.getPlayer();
      ListProductCallback callback = new ListProductCallback(this);
      holder.onPlayerEvent(102, player, callback);
    }

    this.currentPosition = targetPosition;
    // Read after the holder event, so a product set during that call is the one prepared. With no
    // holder, it stays null.
    VideoProduct product = this.videoProduct;
    if (product != null) {
      String videoUrl = product.getVideoUrl();
      if (videoUrl != null) {
        PlayerManager manager = this.playerManager;
        Uri uri = Uri.parse(videoUrl);
        manager.setUri(uri);
        this.playerManager.prepare();
      }
    }

  }

  public interface VideoHolder {
    void onPlayerEvent(int event, Object player, Object listener);
  }

}
