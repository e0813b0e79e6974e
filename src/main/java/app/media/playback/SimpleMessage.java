/*
 * Mutable pair of an int code and a payload, consumed by PlaybackState.handleMessage.
 */
package app.media.playback;

public final class SimpleMessage {

  public int what;
  public Object obj;

  public SimpleMessage(int what, Object obj) {
    this.what = what;
    this.obj = obj;
  }

}
