/*
 * Callbacks for player lifecycle changes, source load with its duration, progress, seeks,
 * completion and raw state.
 */
package app.media.playback;

import android.net.Uri;

/**
 * Callbacks for playback events.
 */
public interface PlaybackListener {

  void onStart();

  void onStop();

  void onPause();

  void onResume();

  void onRelease();

  void onSourceLoaded(Uri uri, long duration);

  void onProgress(long progress);

  void onComplete();

  void onSeek(long progress);

  void onStateChanged(int state);

}
