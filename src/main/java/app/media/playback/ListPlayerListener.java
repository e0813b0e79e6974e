package app.media.playback;

import com.uc.vidchat.common.av.PlayerManager;

import com.google.android.exoplayer2.ExoPlaybackException;

import app.packages.CommonUtils;

/**
 * Events go only to the current holder and are dropped while none is set.
 */
public final class ListPlayerListener implements PlayerManager.PlayerListener {
  public ListPlayerListener(ListVideoPlayback $outer) {
    super();
    this.this$0 = $outer;
  }

  @Override
  public void onPlaybackError(ExoPlaybackException error) {
    ListVideoPlayback.VideoHolder holder = this.this$0.currentHolder;
    if (holder != null) {
      CommonUtils.dispatchEvent$default(holder, 101, null, null, 6, null);
    }

  }

  @Override
  public void onStateChanged(boolean playWhenReady, int playbackState) {
    ListVideoPlayback.VideoHolder holder = this.this$0.currentHolder;
    if (holder != null) {
      // The player's state value itself is passed on as the event id.
      CommonUtils.dispatchEvent$default(holder, playbackState, null, null, 6, null);
    }

  }

  @Override
  public void onRenderedFirstFrame() {
    ListVideoPlayback.VideoHolder holder = this.this$0.currentHolder;
    if (holder != null) {
      CommonUtils.dispatchEvent$default(holder, 100, null, null, 6, null);
    }

  }

  public final ListVideoPlayback this$0;
}
