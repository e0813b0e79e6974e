/*
 * Forwards PlayerManager callbacks to the holder PageVideoPlayback has current at that moment. An
 * error becomes event 101, a state change passes playbackState through as the event, and the first
 * rendered frame becomes event 100. currentHolder is read on each callback, so events follow
 * selectPage, and nothing is sent while no page holder is current.
 */
package app.media.playback;

import com.uc.vidchat.common.av.PlayerManager;

import com.google.android.exoplayer2.ExoPlaybackException;


public final class PagePlayerListener implements PlayerManager.PlayerListener {
  public PagePlayerListener(PageVideoPlayback playback) {
    super();
    this.playback = playback;
  }

  @Override
  public void onPlaybackError(ExoPlaybackException error) {
    PageVideoPlayback.PageHolder holder = this.playback.currentHolder;
    if (holder != null) {
      holder.onPlayerEvent(101, null, null);
    }

  }

  @Override
  public void onStateChanged(boolean playWhenReady, int playbackState) {
    PageVideoPlayback.PageHolder holder = this.playback.currentHolder;
    if (holder != null) {
      holder.onPlayerEvent(playbackState, null, null);
    }

  }

  @Override
  public void onRenderedFirstFrame() {
    PageVideoPlayback.PageHolder holder = this.playback.currentHolder;
    if (holder != null) {
      holder.onPlayerEvent(100, null, null);
    }

  }

  public final PageVideoPlayback playback;
}
