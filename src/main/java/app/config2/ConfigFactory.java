package app.config2;

import app.experiment.ExperimentValueProvider;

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
        // The experiment values are the remote source, read before the stored preferences.
        DynamicConfig config = new DynamicConfig();
        DynamicConfig.addSource(config, new ExperimentValueProvider());
        return config;
    }
}
