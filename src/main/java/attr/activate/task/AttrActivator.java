/*
 * Drives device activation for the AttrManager singleton. activate checks cached state and
 * preconditions, sends the collected info, and on any failure hands off to scheduleRetry.
 * scheduleRetry posts an ActivateRetryTask 5 seconds later until the count runs out, then tells
 * the listener. The request calls back into parseResponse, which stores the attribution result and
 * the active-data mode and clears any body a final failed attempt saved. retryActivateOnStop
 * resends that saved body. All results and state live in the singleton's shared config store.
 */
package attr.activate.task;

import android.text.TextUtils;

import app.attr.AccountHelper;
import app.attr.AttrManager;
import app.attr.api.ActiveDataRequest;
import app.attr.api.ApiRequest;
import app.attr.core.InfoCollector;
import app.attr.core2.HandlerDispatcher;
import app.packages.CommonUtils;

import com.alvoro.attr.sdk.AttrTracker;

import org.json.JSONObject;

public class AttrActivator extends BaseResponseHandler {
  /**
   * Optional callback; every success and final-failure path checks it for null, so leaving it
   * unset only silences results.
   */
  public AttrTracker.OnAttrListener listener;

  public AttrActivator(InfoCollector owner) {
    super(owner);
  }

  /**
   * Runs one attempt; each failing branch passes retryCount on to scheduleRetry, which decides
   * between another delayed attempt and a final failure.
   */
  public void activate(int from, int retryCount) {
    // Already activated: replay the cached result to the listener instead of sending again, with
    // missing cache entries turned into empty strings.
    if (AttrManager.SingletonHolder.INSTANCE.configStore.isActivated()) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("ACTIVATE_CANCEL_HAS_RESULT",
          "Activate cancel has result, result: " + AttrManager.SingletonHolder.INSTANCE.getAttrResult(), "info",
          true);
      if (listener != null) {
        String pub =
            (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("9aba7127268ef2f384fdc95498c7bb1a");
        if (pub == null) {
          pub = "";
        }
        String subPub =
            (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("62dfa805efe356cf3373efe51c6c09fb");
        if (subPub == null) {
          subPub = "";
        }
        String attrType =
            (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("9db0d717edb12b7f5964378c2fc0082c");
        if (attrType == null) {
          attrType = "";
        }
        listener.onAttrSuccess(pub, subPub, attrType);
      }
      return;
    }
    String appFrom = AttrManager.SingletonHolder.INSTANCE.eventLogger.resolveActivationState();
    String partFrom =
        (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("19daa242acac5cbae0b4581bec5eb528");
    if (partFrom == null) {
      partFrom = "";
    }
    // Both the current activation state and the mode saved by the last parseResponse must equal
    // PART; then this attempt is skipped and retried.
    if ("PART".equals(appFrom) && "PART".equals(partFrom)) {
      CommonUtils.logInfo("Attr-1.2.8", "Retry because part again");
      scheduleRetry(retryCount, "Activate fail because part again");
      return;
    }
    // With an invalid device id the attempt goes on only if a umid token already exists.
    if (AttrManager.SingletonHolder.INSTANCE.eventLogger.isDeviceIdInvalid()) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger
          .reportEventRecord("GET_UMIDTOKEN_WHILE_ACTIVATE",
              "Get umidToken while activate, retryCount: " + retryCount, "info", false);
      if (!AccountHelper.hasUmidToken()) {
        scheduleRetry(retryCount, "Activate fail because umidToken empty");
        return;
      }
    }
    String logInfo =
        String.format("Activate start. from: %s, retryCount: %s", from, retryCount);
    AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("ACTIVATE_START", logInfo, "info", false);
    ApiRequest request = new ActiveDataRequest();
    // owner builds the full request body, and the request hands the server reply to parseResponse
    // through this handler.
    JSONObject postData = owner.buildAllInfo();
    try {
      boolean result = request.send(postData.toString(), this);
      // Today's date goes under the same key DauUploader compares against, so no DAU upload
      // follows on the day activation was sent.
      if (result) {
        AttrManager.SingletonHolder.INSTANCE.configStore
            .putValue("943fe94b6651cb74bceda06e2ed63160", AccountHelper.getTodayDate());
      } else {
        scheduleRetry(retryCount, "Activate fail because result is fail.");
      }
    } catch (Exception e) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger
          .reportEventRecord("ATTR_ACTIVE_EXCEPTION", e.toString(), "error", false);
      scheduleRetry(retryCount, "Activate fail because exception: " + e.toString());
      // The body is saved only once retries are used up; retryActivateOnStop resends it later and
      // parseResponse clears it.
      if (retryCount <= 0) {
        // Keep the request body so it can be resent later
        AttrManager.SingletonHolder.INSTANCE.configStore
            .putValue("cd02807d17adeee18d3b3d67e6a05967", postData.toString());
      }
    }
  }

  /**
   * Resends the saved body only when a context exists, activation has not happened and the body is
   * non-empty; failures here are logged but never rescheduled.
   */
  public void retryActivateOnStop() {
    if (AccountHelper.getContext() == null) return;
    if (AttrManager.SingletonHolder.INSTANCE.configStore.isActivated()) return;
    String message =
        (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("cd02807d17adeee18d3b3d67e6a05967");
    if (message == null) {
      message = "";
    }
    if (TextUtils.isEmpty(message)) return;
    ApiRequest request = new ActiveDataRequest();
    try {
      request.send(message, this);
    } catch (Exception e) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger
          .reportEventRecord("ACTIVE_RETRY_ON_STOP_EXCEPTION", e.toString(), "error", false);
    }
  }

  /**
   * Clears the saved body first, because a parsed reply means the request reached the server;
   * missing fields read as false or empty strings.
   */
  @Override public boolean parseResponse(JSONObject resJson) {
    AttrManager.SingletonHolder.INSTANCE.configStore.putValue("cd02807d17adeee18d3b3d67e6a05967", "");
    boolean attrSuccess = resJson.optBoolean("is_attr_success");
    String pub = resJson.optString("pub");
    String subPub = resJson.optString("subpub");
    String attrType = resJson.optString("attr_type");
    if (attrSuccess) {
      AttrManager.SingletonHolder.INSTANCE.configStore.putValue("9aba7127268ef2f384fdc95498c7bb1a", pub);
      AttrManager.SingletonHolder.INSTANCE.configStore.putValue("62dfa805efe356cf3373efe51c6c09fb", subPub);
      AttrManager.SingletonHolder.INSTANCE.configStore.putValue("9db0d717edb12b7f5964378c2fc0082c", attrType);
      String logInfo =
          String.format("Activate success. pub: %s, subpub: %s, attrTypr: %s", pub, subPub, attrType);
      AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("ACTIVATE_SUCCESS", logInfo, "info", true);
      AttrManager.SingletonHolder.INSTANCE.configStore.putValue("2ae75e1b78d0ad5bce5b0d48114c67c1", true);
      if (listener != null) {
        listener.onAttrSuccess(pub, subPub, attrType);
      }
    } else {
      String logInfo =
          String.format("Activate fail. pub: %s, subpub: %s, attrTypr: %s，" + " need retry.", pub,
              subPub, attrType);
      AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEventRecord("ACTIVATE_FAIL", logInfo, "info", false);
    }
    // Saved on success and failure alike, so the next activate can compare it with the current
    // state to spot a repeated PART result.
    String appFrom = AttrManager.SingletonHolder.INSTANCE.eventLogger.info.staticInfo.activeDataMode;
    AttrManager.SingletonHolder.INSTANCE.configStore.putValue("19daa242acac5cbae0b4581bec5eb528", appFrom);
    CommonUtils.logWarn("Attr-1.2.8", "active_data_mode: " + appFrom);
    return attrSuccess;
  }

  /**
   * Example: retryCount 2 posts a task with 1, that one posts a task with 0, and the attempt with
   * 0 ends in onAttrFail(msg); a count of zero or below fails at once.
   */
  public final void scheduleRetry(int retryCount, String msg) {
    int nextRetryCount = retryCount - 1;
    if (retryCount > 0) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger
          .reportEventRecord("ACTIVATE_RETRY_AFTER_SECONDS", "Activate retry after 5000ms", "info", false);
      HandlerDispatcher.Holder.INSTANCE
          .postOrQueue(new ActivateRetryTask(this, nextRetryCount), 5000L);
    } else {
      if (AttrManager.SingletonHolder.INSTANCE.eventLogger.isDeviceIdInvalid()) {
        AttrManager.SingletonHolder.INSTANCE.eventLogger.reportEvent("UMIDTOKEN_INVALID", "UMIDTOKEN_INVALID");
      }
      if (listener != null) {
        listener.onAttrFail(msg);
      }
    }
  }
}
