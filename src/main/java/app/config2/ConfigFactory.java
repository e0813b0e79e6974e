package app.config2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Zero-argument factory that creates the shared DynamicConfig instance.
 */
public final class ConfigFactory extends Lambda<DynamicConfig> implements Function0<DynamicConfig> {
    public static final ConfigFactory INSTANCE = new ConfigFactory();

    public ConfigFactory() {
        super(0);
    }

    @Override
    public final DynamicConfig invoke() {
        // The experiment source is added by SpaceXExperimentManager.initSdk once the SDK is up;
        // adding it here would start the SDK from inside its own configuration reads.
        return new DynamicConfig();
    }
}
