/*
 * Queues an error report as an ErrorUploadTask with no delay on the shared dispatcher, so
 * throttling and sending happen in the task rather than in the caller.
 */
package attr.activate.task;

import app.attr.core.InfoCollector;
import app.attr.core2.HandlerDispatcher;

public class ErrorUploader extends BaseResponseHandler {
  public ErrorUploader(InfoCollector owner) {
    super(owner);
  }

  public void uploadError(String errorCode, String errorInfo) {
    HandlerDispatcher.Holder.INSTANCE.postOrQueue(
        new ErrorUploadTask(this, errorCode, errorInfo), 0L);
  }
}
