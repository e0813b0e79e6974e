/*
 * Runnable that sends one logged event, built from the owner's optional and device info plus the
 * event fields. When the send throws, the event is annotated with the cause and added to the
 * owner's pendingEvents. That list is saved to the config store as a JSON array, so EventUploader
 * can send it as a batch after the next start.
 */
package attr.activate.task;

import android.text.TextUtils;

import app.attr.AccountHelper;
import app.attr.AttrManager;
import app.attr.api.ApiRequest;
import app.attr.api.EventRequest;
import app.attr.core.InfoCollector;
import app.packages.CommonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUploadTask implements Runnable {
  public final String eventCode;

  public final String eventLog;

  public final EventUploader owner;

  public final String eventType;

  public final long timestamp;

  @Override public void run() {
    ApiRequest request = new EventRequest();
    InfoCollector info = owner.owner;
    // A failed put is only logged, and the body is sent as far as it was built.
    JSONObject jsonObject = info.optionalInfo.toJson();
    try {
      jsonObject.put("device_info", info.buildDeviceInfo().toString());
      jsonObject.put("event_code", eventCode);
      jsonObject.put("event_log", eventLog);
      jsonObject.put("event_type", eventType);
      jsonObject.put("local_timestamp", String.valueOf(timestamp));
    } catch (Exception e) {
      CommonUtils.logWtf("Attr-1.2.8", "", e);
    }
    try {
      // Only an exception saves the event for later; a false result just logs a warning.
      boolean result = request.send(jsonObject.toString(), null);
      if (result) {
        CommonUtils.logInfo("Attr-1.2.8",
            String.format("uploadEvent success -- eventCode:%s, eventLog:%s, eventType:%s", eventCode,
                eventLog, eventType));
      } else {
        CommonUtils.logWarn("Attr-1.2.8",
            String.format("uploadEvent fail -- eventCode:%s, eventLog:%s, eventType:%s", eventCode,
                eventLog, eventType));
      }
    } catch (Exception e) {
      // Events that a failed batch upload left saved are taken in first, so that rewriting the
      // saved list below keeps them.
      String saved =
          (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("76266648360d0f74e07284ec4949359e");
      if (owner.pendingEvents.isEmpty() && !TextUtils.isEmpty(saved)) {
        try {
          JSONArray savedEvents = new JSONArray(saved);
          for (int i = 0; i < savedEvents.length(); i++) {
            owner.pendingEvents.add(savedEvents.getJSONObject(i));
          }
        } catch (Throwable t) {
          CommonUtils.logWtf("Attr-1.2.8", "", t);
        }
      }
      // Keep at most 5 failed events for a later batch upload
      if (owner.pendingEvents.size() < 5) {
        // The exception text, plus a note when the network is down, is appended to event_log so
        // the saved copy records why it failed.
        String eStr = e.toString();
        if (!AccountHelper.isNetworkConnected(AccountHelper.getContext())) {
          eStr += ", other reason: Network not connected";
        }
        try {
          jsonObject.put("event_log", eventLog + ", ExceptionMsg: " + eStr);
        } catch (Throwable t) {
          CommonUtils.logWtf("Attr-1.2.8", "", t);
        }
        owner.pendingEvents.add(jsonObject);
        CommonUtils.logWarn("Attr-1.2.8", jsonObject.toString());
        // The whole list is rewritten each time. Example: with 4 pending this event becomes the
        // fifth and is saved, and later failures are dropped because the size is no longer below
        // 5.
        AttrManager.SingletonHolder.INSTANCE.configStore
            .putValue("76266648360d0f74e07284ec4949359e", new JSONArray(owner.pendingEvents).toString());
      }
    }
  }

  public EventUploadTask(EventUploader owner, String eventCode, String eventLog, String eventType,
      long timestamp) {
    this.owner = owner;
    this.eventCode = eventCode;
    this.eventLog = eventLog;
    this.eventType = eventType;
    this.timestamp = timestamp;
  }
}
