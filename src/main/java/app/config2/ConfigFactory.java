/*
 * Supplies the zero-argument initializer for DynamicConfig's lazy holder; each invoke builds a
 * fresh DynamicConfig.
 */
package app.config2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConfigFactory extends Lambda<DynamicConfig> implements Function0<DynamicConfig> {
    public static final ConfigFactory INSTANCE = new ConfigFactory();

    public ConfigFactory() {
        super(0);
    }

    @Override
    public final DynamicConfig invoke() {
        return new DynamicConfig();
    }
}
