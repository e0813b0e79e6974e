/*
 * Builds the per-request common parameter map. Each key the experiment manager allows gets a
 * cached value if the resolver marks it secure, or a freshly built default otherwise, with null
 * stored as an empty string. A "cc" entry and a URL-encoded device id under the user-id key are
 * then added.
 */
package app.params;

import app.device.DeviceInfo;
import app.experiment.ConfigMarker;
import app.experiment.SpaceXConstants;
import app.experiment.SpaceXExperimentManager;
import app.net.params.ParamResolver;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口级别的公参
 */
public final class CommonParams implements ConfigMarker {
  public final ParamResolver params = new ParamResolver();

  public Map<String, String> buildParams() {
    Map<String, String> paramMap = new HashMap<>();
    for (String key : SpaceXExperimentManager.INSTANCE.getAllowedKeys()) {
      String value = params.isSecureKey(key) ? params.getCachedValue(key) : params.buildDefaultValue(key);
      paramMap.put(key, value == null ? "" : value);
    }
    paramMap.put("cc", ParamResolver.getPackageCodeCc());
    // If encoding throws, only the trace is printed and the map is still returned, just without a
    // user-id value written here.
    try {
      paramMap.put(SpaceXConstants.getUserIdKey(), URLEncoder.encode(DeviceInfo.getAndroidId(), "utf-8"));
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return paramMap;
  }
}
