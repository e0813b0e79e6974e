package app.config2;

import m.c.a.a_2;
import m.c.b.i_2;

/**
 * Zero-argument factory that creates the shared DynamicConfig instance.
 */
public final class ConfigFactory extends i_2<DynamicConfig> implements a_2<DynamicConfig> {
    public static final ConfigFactory INSTANCE = new ConfigFactory();

    public ConfigFactory() {
        super(0);
    }

    @Override
    public final DynamicConfig invoke() {
        return new DynamicConfig();
    }
}
