/*
 * Receiver in the resident process that turns business message 6521 into an "awake" report,
 * passing the content's "type" and "event" values. It reports only when the "firstAwake" flag is
 * true; a missing flag reads as false, so nothing is reported.
 */
package push.channel.monitor;

import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessManagerBase;

public class ResidentMessageHandler extends ProcessBusinessReceiver {
    public ResidentMessageHandler(ProcessManagerBase manager) {
        super(manager);
    }

    @Override
    public void onMessage(Message2 message) {
        if (message.getType() == 65536) {
            switch (message.getId()) {
                case 6521: {
                    int type = message.getContent().getInt("type");
                    String event = message.getContent().getString("event");

                    if (message.getContent().getBoolean("firstAwake")) {
                        ProcessMonitor.reportAwake(type, event);
                    }
                }
            }
        }
    }
}
