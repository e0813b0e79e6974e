package attr.activate.task;

import app.attr.AttrManager;

public class InitTask implements Runnable {
  public final EventUploader owner;

  @Override public void run() {
    // Config must be loaded before restoreEvents reads the saved pending events.
    AttrManager.Holder.INSTANCE.config.load();
    owner.restoreEvents();
  }

  public InitTask(EventUploader owner) {
    this.owner = owner;
  }
}
