/*
 * Fetches remote settings and then starts tracking. fetchConfig sends the optional info, and the
 * request hands the server JSON to parseResponse. parseResponse writes collection switches and a
 * wait time into the shared config store. fetchConfig then records the fetch time, and tracking is
 * started after either outcome.
 */
package attr.activate.task;

import app.attr.AttrManager;
import app.attr.api.ApiRequest;
import app.attr.api.ConfigQueryRequest;
import app.attr.core.InfoCollector;

import org.json.JSONObject;

public class ConfigFetcher extends BaseResponseHandler {
  public ConfigFetcher(InfoCollector owner) {
    super(owner);
  }

  /**
   * A false send result is turned into an exception so it shares the fallback path, which means
   * tracking starts whether or not the configuration arrived.
   */
  public void fetchConfig() {
    AttrManager.SingletonHolder.INSTANCE.eventLogger
        .reportEventRecord("GET_CONFIG_START",
            "Get config start. atrResult: " + AttrManager.SingletonHolder.INSTANCE.getAttrResult(), "info",
            false);
    ApiRequest request = new ConfigQueryRequest();
    try {
      boolean result = request.send(owner.optionalInfo.toJson().toString(), this);
      if (result) {
        // The fetch time, in milliseconds, is stored only after a successful send.
        AttrManager.SingletonHolder.INSTANCE.configStore
            .putValue("74513117d926646aa8fe3bffb7583f2e", System.currentTimeMillis());
      } else {
        throw new Exception("invalid response from server");
      }
      AttrManager.SingletonHolder.INSTANCE.eventLogger
          .reportEventRecord("START_TRACK_AFTER_GET_CONFIG",
              "Start track after get config", "info", false);
      AttrManager.SingletonHolder.INSTANCE.track();
    } catch (Exception e) {
      AttrManager.SingletonHolder.INSTANCE.eventLogger
          .reportEventRecord("GET_CONFIG_FAIL_FORCE_TRACK",
              "Get config fail force track", "info", false);
      AttrManager.SingletonHolder.INSTANCE.track();
    }
  }

  /**
   * Each collect switch defaults to true when its key is missing, so an empty reply leaves all
   * collection on. The wait time arrives in seconds and is stored in milliseconds: 30 becomes
   * 30000, and a missing value gives 0.
   */
  @Override public boolean parseResponse(JSONObject resJson) {
    AttrManager.SingletonHolder.INSTANCE.configStore
        .putValue("8844a0dc76f3fac68674600bcddbcb40",
            resJson.optBoolean("collect.gp.referer", true));
    AttrManager.SingletonHolder.INSTANCE.configStore
        .putValue("c39d54cfe4a854093f7cafaa66b1d03a",
            resJson.optBoolean("collect.af", true));
    AttrManager.SingletonHolder.INSTANCE.configStore
        .putValue("1fa239c52240601a1873c7e63091b0a9",
            resJson.optBoolean("collect.android_id", true));
    AttrManager.SingletonHolder.INSTANCE.configStore
        .putValue("adcbd4f6c3fd866c6f2a1dd0c6b21206",
            resJson.optBoolean("collect.adid", true));
    AttrManager.SingletonHolder.INSTANCE.configStore
        .putValue("cf596a17c1bf54e46b4b4ad6df1a0930",
            resJson.optBoolean("collect.imei", true));
    AttrManager.SingletonHolder.INSTANCE.configStore
        .putValue("35572e2b320ac948dba387fe81994e27",
            resJson.optInt("part_attribution.first_wait_time") * 1000L);
    return true;
  }
}
