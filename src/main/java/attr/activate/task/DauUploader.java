/*
 * Sends a daily-active report at most once per day, and only after activation and once a umid
 * token exists. The date of the last successful upload is kept in the config store.
 */
package attr.activate.task;

import app.attr.AccountHelper;
import app.attr.AttrManager;
import app.attr.api.ApiRequest;
import app.attr.api.DauRequest;
import app.attr.core.InfoCollector;
import app.packages.CommonUtils;

import org.json.JSONObject;

public class DauUploader extends BaseResponseHandler {

  public DauUploader(InfoCollector owner) {
    super(owner);
  }

  public void uploadDau() {
    if (AccountHelper.getContext() == null) return;
    boolean activated = AttrManager.SingletonHolder.INSTANCE.configStore.isActivated();
    if (!activated) {
      CommonUtils.logWarn("Attr-1.2.8", "Upload dau failed : not activated.");
      return;
    }
    if (!AccountHelper.hasUmidToken()) return;
    // Holds the last upload date, which activation also writes; if it equals today's date the
    // upload is skipped.
    String dauLog =
        (String) AttrManager.SingletonHolder.INSTANCE.configStore.cache.get("943fe94b6651cb74bceda06e2ed63160");
    if (dauLog == null) {
      dauLog = "";
    }
    String curDate = AccountHelper.getTodayDate();
    if (curDate.equals(dauLog)) {
      CommonUtils.logWarn("Attr-1.2.8", "Upload dau cancel : today has uploaded.");
      return;
    }
    ApiRequest request = new DauRequest();
    try {
      JSONObject jsonDeviceInter = owner.buildStaticInfo();
      // No response handler is passed, so only the boolean result decides whether the date is
      // stored; a failed send is tried again on the next call.
      boolean result = request.send(jsonDeviceInter.toString(), null);
      if (result) {
        AttrManager.SingletonHolder.INSTANCE.configStore.putValue("943fe94b6651cb74bceda06e2ed63160", curDate);
      }
    } catch (Exception e) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger
          .reportEventRecord("REPORT_DAU_FAILED", e.toString(), "info", false);
    }
  }
}
