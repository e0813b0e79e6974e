/*
 * Loads the store cache before restoring saved events, because restoreEvents reads the saved list
 * from that cache.
 */
package attr.activate.task;

import app.attr.AttrManager;

public class InitTask implements Runnable {
  public final EventUploader owner;

  @Override public void run() {
    AttrManager.SingletonHolder.INSTANCE.configStore.loadCache();
    owner.restoreEvents();
  }

  public InitTask(EventUploader owner) {
    this.owner = owner;
  }
}
