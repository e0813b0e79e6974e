/*
 * Captures the generic type Map<String, BundleInfo> for fastjson deserialization; the constructor
 * argument is ignored.
 */
package app.jallania;

import com.alibaba.fastjson.TypeReference;
import com.uc.sdk.jallania.bundle.BundleInfo;

import java.util.Map;

public class BundleMapLoader extends TypeReference<Map<String, BundleInfo>> {
    public BundleMapLoader(JallaNiaManager jallaNiaManager) {
    }
}
