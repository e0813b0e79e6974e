/*
 * Posted by AttrManager.track() after the first-activate delay, it asks the registry's attribution
 * service to activate with arguments 2 and 2.
 */
package app.attr;

public class FirstActivateTask implements Runnable {
    public final AttrManager manager;

    public FirstActivateTask(AttrManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.eventLogger.components
                .getAttrService()
                .activate(2, 2);
    }

}
