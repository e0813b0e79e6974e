package app.core.base;

import g.a.a.a_2;

/**
 * Subclasses bind their video in bindVideo.
 */
public abstract class BaseVideoHolder extends a_2 {

  public abstract void bindVideo();

}
