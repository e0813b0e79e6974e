/*
 * Injectable fragment base whose subclasses must implement bindVideo.
 */
package app.core.base;

import dagger.android.support.DaggerFragment;

public abstract class BaseVideoHolder extends DaggerFragment {

  public abstract void bindVideo();

}
