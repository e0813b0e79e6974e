package app.jallania;

import app.base.reflect.TypeCapture;
import com.uc.sdk.jallania.bundle.BundleInfo;

import java.util.Map;

/**
 * Subclassing keeps Map<String, BundleInfo> readable at runtime through the generic superclass.
 */
public class BundleMapLoader extends TypeCapture<Map<String, BundleInfo>> {
    public BundleMapLoader(JallaNiaManager jallaNiaManager) {
    }
}
