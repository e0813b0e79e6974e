/*
 * Runnable that sends one error report built by the uploader's InfoCollector. It is throttled by a
 * last-upload time kept in the config store, and the body's umid_token field is overwritten with a
 * fixed value before sending.
 */
package attr.activate.task;

import app.attr.AccountHelper;
import app.attr.AttrManager;
import app.attr.api.ApiRequest;
import app.attr.api.ErrorRequest;
import app.packages.CommonUtils;

import org.json.JSONObject;

public class ErrorUploadTask implements Runnable {
  public final String errorCode;

  public final String errorInfo;

  public final ErrorUploader uploader;

  @Override public void run() {
    long time = AttrManager.SingletonHolder.INSTANCE.configStore
        .getLong("491fab50fe70575611d0a848d1cbe777", 0L);
    // Elapsed time since the last stored upload must reach 2 hours (7,200,000 ms); a stored 0 lets
    // the first upload through.
    if (System.currentTimeMillis() - time < 2 * 60 * 60 * 1000) {
      CommonUtils.logInfo("Attr-1.2.8", "error upload cancel: upload time should be 1 hour later");
      return;
    }
    // A missing token is only logged, and the upload still goes ahead.
    if (!AccountHelper.hasUmidToken()) {
      CommonUtils.logInfo("Attr-1.2.8", "error upload warning: no umidToken");
    }
    ApiRequest request = new ErrorRequest();
    CommonUtils.logInfo("Attr-1.2.8",
        "uploadError -- errorCode: " + errorCode + ", errorInfo: " + errorInfo);
    try {
      JSONObject postJson = uploader.owner.buildError(errorCode, errorInfo);
      postJson.put("umid_token", "000000000000000000000000");
      // The time is stored before sending, so a send that fails still counts toward the throttle.
      AttrManager.SingletonHolder.INSTANCE.configStore
          .putValue("491fab50fe70575611d0a848d1cbe777", System.currentTimeMillis());
      request.send(postJson.toString(), null);
    } catch (Exception e) {
      CommonUtils.logWtf("Attr-1.2.8", "", e);
    }
  }

  public ErrorUploadTask(ErrorUploader uploader, String errorCode, String errorInfo) {
    this.uploader = uploader;
    this.errorCode = errorCode;
    this.errorInfo = errorInfo;
  }
}
