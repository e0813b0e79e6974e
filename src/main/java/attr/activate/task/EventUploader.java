/*
 * Collects diagnostic events and sends them on the dispatcher's event handler. logEvent filters
 * each event and builds an EventUploadTask for it, and events whose send fails go into
 * pendingEvents and the saved list in the config store. On construction an InitTask loads the
 * store, then restoreEvents sends any saved list as one batch and clears it on success.
 */
package attr.activate.task;

import android.text.TextUtils;

import app.attr.AttrManager;
import app.attr.api.ApiRequest;
import app.attr.api.EventBatchRequest;
import app.attr.config.AttrConfig;
import app.attr.core.InfoCollector;
import app.attr.core2.HandlerDispatcher;
import app.packages.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventUploader extends BaseResponseHandler {
  public ArrayList<JSONObject> pendingEvents = new ArrayList<>();

  /**
   * Returns at once unless the test-environment flag is set, and drops events after activation
   * unless strict. Logs longer than 4000 characters are cut to 4000 before the thread prefix is
   * added.
   */
  public void logEvent(String eventCode, String eventLog, String eventType, boolean strict) {
    if (!AttrConfig.isTestEnv) return;
    if (!strict && AttrManager.SingletonHolder.INSTANCE.configStore.isActivated()) return;
    if (TextUtils.isEmpty(AttrManager.SingletonHolder.INSTANCE.eventLogger.info.staticInfo.apkAttrInfo)) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger.info.staticInfo.apkAttrInfo = "undefined";
    }
    if (eventLog != null && eventLog.length() > 4000) {
      eventLog = eventLog.substring(0, 4000);
    }
    eventLog = String.format("thread: %s, log: %s", Thread.currentThread(), eventLog);
    final long timestamp = System.currentTimeMillis();

    HandlerDispatcher dispatcher = HandlerDispatcher.Holder.INSTANCE;
    EventUploadTask task =
        new EventUploadTask(this, eventCode, eventLog, eventType, timestamp);
    // Without an event handler the task is dropped, not queued.
    if (dispatcher.eventHandler != null) {
      dispatcher.eventHandler.post(task);
    }
  }

  /**
   * Posts InitTask so that loading the store cache and resending saved events run on the event
   * handler; with no handler neither runs.
   */
  public EventUploader(InfoCollector owner) {
    super(owner);

    HandlerDispatcher dispatcher = HandlerDispatcher.Holder.INSTANCE;
    InitTask initTask = new InitTask(this);
    if (dispatcher.eventHandler != null) {
      dispatcher.eventHandler.post(initTask);
    }
  }

  public final void restoreEvents() {
    String json =
        (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("76266648360d0f74e07284ec4949359e");
    if (json == null) {
      json = "";
    }
    if (TextUtils.isEmpty(json)) return;
    try {
      uploadEvents(new JSONArray(json));
    } catch (JSONException e) {
      CommonUtils.logWtf("Attr-1.2.8", "", e);
    }
  }

  /**
   * Clears the saved list only on a true result and leaves the in-memory pendingEvents as it is.
   */
  public final void uploadEvents(JSONArray events) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("events", events);
    } catch (Exception e) {
      CommonUtils.logWtf("Attr-1.2.8", "", e);
    }
    ApiRequest request = new EventBatchRequest();
    try {
      boolean result = request.send(jsonObject.toString(), null);
      if (result) {
        AttrManager.SingletonHolder.INSTANCE.configStore.putValue("76266648360d0f74e07284ec4949359e", "");
      }
    } catch (Exception e) {
      CommonUtils.logWtf("Attr-1.2.8", "", e);
    }
  }
}
