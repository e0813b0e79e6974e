package app.experiment;

import app.config2.ConfigListener;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class ExperimentValueProvider implements ConfigListener {
    /**
     * Returns null for keys absent from the current scenario's parameters; a null key throws. The
     * lookup may start the SDK.
     */
    public String getExperimentValue(String str) {
        String str2 = null;
        if (str != null) {
            Map<String, String> experimentMap = SpaceXExperimentManager.INSTANCE.getExperimentMap();
            if (experimentMap != null && experimentMap.containsKey(str)) {
                str2 = experimentMap.get(str);
            }
            return str2;
        }
        Intrinsics.checkParameterIsNotNull(str, "key");
        throw null;
    }
}
