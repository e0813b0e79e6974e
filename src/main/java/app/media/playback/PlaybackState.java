/*
 * Base state: enter has an empty default, and subclasses must implement handleMessage.
 */
package app.media.playback;

public abstract class PlaybackState {

  public void enter() { }
  public abstract void handleMessage(SimpleMessage msg);

}
