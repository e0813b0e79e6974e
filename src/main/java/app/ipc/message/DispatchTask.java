/*
 * Runnable that passes its stored message to the shared MessageDispatcher, so dispatch happens on
 * whichever thread runs the task.
 */
package app.ipc.message;

import app.packages.CommonUtils;

public class DispatchTask implements Runnable {
    public final Message2 message;

    public DispatchTask(ProcessManagerBase base, Message2 message) {
        this.message = message;
    }

    @Override
    public void run() {
        CommonUtils.flushInfoLog("process_process", "Dispatch a message from internal.");
        MessageDispatcher.getInstance().dispatch(message);
    }
}
