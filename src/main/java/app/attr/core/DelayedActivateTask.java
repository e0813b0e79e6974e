/*
 * Runnable posted by scheduleActivate that calls activate on its AttrManager.
 */
package app.attr.core;

public class DelayedActivateTask implements Runnable {

    public final AttrManager core;

    public DelayedActivateTask(AttrManager core) {
        this.core = core;
    }

    @Override
    public void run() {
        core.activate();
    }
}
