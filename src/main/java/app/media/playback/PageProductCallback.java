package app.media.playback;

import com.uc.vidchat.model.entity.VideoProduct;

import app.forum.feed2.VideoProductListener;

/**
 * All callbacks share one field, so the latest call wins.
 */
public final class PageProductCallback implements VideoProductListener {

  public PageProductCallback(PageVideoPlayback $outer) {
    this.this$0 = $outer;
  }

  @Override
  public void onProductSelected(VideoProduct product) {
    this.this$0.videoProduct = product;
  }

  public final PageVideoPlayback this$0;
}
