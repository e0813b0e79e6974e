/*
 * Runnable that reruns an activation attempt with the lowered retry count it was built with,
 * always passing 3 as the from argument.
 */
package attr.activate.task;

public class ActivateRetryTask implements Runnable {
  public final AttrActivator activator;

  public final int retryCount;

  @Override public void run() {
    activator.activate(3, retryCount);
  }

  public ActivateRetryTask(AttrActivator activator, int retryCount) {
    this.activator = activator;
    this.retryCount = retryCount;
  }
}
