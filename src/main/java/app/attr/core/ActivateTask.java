/*
 * Runnable wrapper that calls activate on the given AttrManager when run.
 */
package app.attr.core;

public class ActivateTask implements Runnable {

    public final AttrManager core;


    public ActivateTask(AttrManager core) {
        this.core = core;
    }


    @Override
    public void run() {

        core.activate();
    }
}
