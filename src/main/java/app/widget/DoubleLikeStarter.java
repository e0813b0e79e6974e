/*
 * When run, starts the animator that DoubleLikeView returns for the held view.
 */
package app.widget;

import com.uc.vidchat.common.widget.DoubleLikeView;

public final class DoubleLikeStarter implements Runnable {
  public final DoubleLikeView doubleLikeView;

  public DoubleLikeStarter(DoubleLikeView doubleLikeView) {
    this.doubleLikeView = doubleLikeView;
  }

  public final void run() {
    DoubleLikeView.getAnimator(this.doubleLikeView).start();
  }
}
