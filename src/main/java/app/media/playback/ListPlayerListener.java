/*
 * Forwards PlayerManager callbacks to whichever holder ListVideoPlayback has current at that
 * moment. A playback error becomes event 101, a state change passes playbackState through
 * unchanged, and the first rendered frame becomes event 100. The holder is read on each callback,
 * so events follow selectTarget, and they are dropped while no holder is current.
 */
package app.media.playback;

import com.uc.vidchat.common.av.PlayerManager;

import com.google.android.exoplayer2.ExoPlaybackException;


public final class ListPlayerListener implements PlayerManager.PlayerListener {
  public ListPlayerListener(ListVideoPlayback playback) {
    super();
    this.playback = playback;
  }

  @Override
  public void onPlaybackError(ExoPlaybackException error) {
    ListVideoPlayback.VideoHolder holder = this.playback.currentHolder;
    if (holder != null) {
      holder.onPlayerEvent(101, null, null);
    }

  }

  @Override
  public void onStateChanged(boolean playWhenReady, int playbackState) {
    ListVideoPlayback.VideoHolder holder = this.playback.currentHolder;
    if (holder != null) {
      holder.onPlayerEvent(playbackState, null, null);
    }

  }

  @Override
  public void onRenderedFirstFrame() {
    ListVideoPlayback.VideoHolder holder = this.playback.currentHolder;
    if (holder != null) {
      holder.onPlayerEvent(100, null, null);
    }

  }

  public final ListVideoPlayback playback;
}
