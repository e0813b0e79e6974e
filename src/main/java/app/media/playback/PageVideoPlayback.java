/*
 * Drives one shared player across pages whose holders callers register in a map keyed by page
 * index. selectPage sends event 103 to the previous page's holder and event 102, with the player
 * and a PageProductCallback, to the new one. It then prepares the URL of whatever product that
 * holder reported. PagePlayerListener forwards player events to currentHolder.
 */
package app.media.playback;

import android.content.Context;
import android.net.Uri;
import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.uc.vidchat.common.av.PlayerManager;
import com.uc.vidchat.model.entity.VideoProduct;


import com.google.android.exoplayer2.SimpleExoPlayer;

public final class PageVideoPlayback {

  public PageHolder currentHolder;
  public int currentPage;

  /**
   * selectPage looks holders up only here, so a page never registered yields a null holder and
   * gets no event.
   */
  public final ArrayMap<Integer, PageHolder> holders;
  public VideoProduct videoProduct;
  public final PlayerManager playerManager;
  public final PagePlayerListener playerListener;

  public PageVideoPlayback(Context context, Lifecycle lifecycle) {
    this.currentPage = -1;
    this.holders = new ArrayMap<>();
    this.playerManager = new PlayerManager(context);
    this.playerListener = new PagePlayerListener(this);
    lifecycle.addObserver(this.playerManager);
    this.playerManager.setListener(this.playerListener);
  }


  /**
   * Selecting the first page skips the old-holder step because currentPage is still -1.
   */
  public final void selectPage(int position) {
    Log.d("PageVideoPlayback", "onPageSelected " + position);

    if (this.currentPage != -1) {
      this.playerManager.setPlayWhenReady(true);

      PageHolder oldHolder = this.holders.get(this.currentPage);
      if (oldHolder != null) {
        oldHolder.onPlayerEvent(103, null, null);
      }
    }

    // Reset before event 102 so the previous page's product is never prepared for the new page.
    this.videoProduct = null;
    this.currentHolder = this.holders.get(position);
    PageHolder holder = this.currentHolder;
    if (holder != null) {
      SimpleExoPlayer player = this.playerManager.getPlayer();
      PageProductCallback callback = new PageProductCallback(this);
      holder.onPlayerEvent(102, player, callback);
    }

    this.currentPage = position;
    // Read after the holder event, so a product set during that call is used. Otherwise it
    // stays null.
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

  public interface PageHolder {
    void onPlayerEvent(int event, Object player, Object listener);
  }

}
