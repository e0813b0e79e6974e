/*
 * Writes the product a holder picks into its ListVideoPlayback, where selectTarget reads it right
 * after event 102 to choose the URL to prepare.
 */
package app.media.playback;

import com.uc.vidchat.model.entity.VideoProduct;

import app.forum.feed2.VideoProductListener;

public final class ListProductCallback implements VideoProductListener {

  public ListProductCallback(ListVideoPlayback playback) {
    this.playback = playback;
  }

  @Override
  public void onProductSelected(VideoProduct product) {
    playback.videoProduct = product;
  }

  public final ListVideoPlayback playback;

}
