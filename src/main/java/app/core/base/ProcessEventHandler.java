package app.core.base;

import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessManagerBase;

/**
 * Routes process messages to the shown, hidden and active callbacks.
 */
public class ProcessEventHandler extends ProcessBusinessReceiver {


  public ProcessEventHandler(ProcessManagerBase process) {
    super(process);
  }

  public void setActive(boolean isActive) { }

  @Override
  public void onMessage(Message2 msg) {
    // Null messages and any type other than MESSAGE_TYPE_BUSINESS are ignored.
    if (msg != null && msg.getType() == Message2.MESSAGE_TYPE_BUSINESS) {
      switch (msg.getId()) {
        // Ids 101 and 102 map to shown and hidden, and 1011 and 1012 map to active on and off.
        case 101:
          onShown();
          break;
        case 1011:
          setActive(true);
          break;
        case 102:
          onHidden();
          break;
        case 1012:
          setActive(false);
          break;
        default:
          break;
      }

    }
  }

  public void onShown() { }

  public void onHidden() { }

}
