/*
 * Stores the product a page holder picks into its PageVideoPlayback, where selectPage reads it
 * right after event 102 to decide what to prepare.
 */
package app.media.playback;

import com.uc.vidchat.model.entity.VideoProduct;

import app.forum.feed2.VideoProductListener;

public final class PageProductCallback implements VideoProductListener {

  public PageProductCallback(PageVideoPlayback playback) {
    this.playback = playback;
  }

  @Override
  public void onProductSelected(VideoProduct product) {
    this.playback.videoProduct = product;
  }

  public final PageVideoPlayback playback;
}
