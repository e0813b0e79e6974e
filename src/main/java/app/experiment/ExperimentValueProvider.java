package app.experiment;

import app.config2.ConfigListener;

import java.util.Map;

import lib.app.spacex.Spacex;

import kotlin.jvm.internal.Intrinsics;

public final class ExperimentValueProvider implements ConfigListener {
    /**
     * Returns null for keys absent from the current scenario's parameters, and for every key until
     * the SDK is up (its start reads DynamicConfig, so asking it then would start it again without
     * end); a null key throws.
     */
    public String getExperimentValue(String key) {
        String value = null;
        if (key != null) {
            if (!Spacex.initialized) {
                return null;
            }
            Map<String, String> experimentMap = SpaceXExperimentManager.INSTANCE.getExperimentMap();
            if (experimentMap != null && experimentMap.containsKey(key)) {
                value = experimentMap.get(key);
            }
            return value;
        }
        Intrinsics.checkParameterIsNotNull(key, "key");
        throw null;
    }
}
