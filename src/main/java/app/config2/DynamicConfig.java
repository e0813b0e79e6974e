/*
 * Reads typed configuration values by key. It checks a list of sources from the most recently
 * added to the first and returns the first non-empty value. Otherwise it falls back to the text
 * stored in AppPreferences, with the caller's default as that store's fallback. One shared
 * instance is built lazily, and the static get overloads and the Accessor reach it through
 * getInstance. Values are kept as text: set writes a string to AppPreferences, and each reader
 * parses text into an int, long or boolean.
 */
package app.config2;

import kotlin.LazyKt;
import app.experiment.ExperimentValueProvider;
import app.prefs2.AppPreferences;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyThreadSafetyMode;

public final class DynamicConfig {
    /**
     * Entry point through which keyed lookups reach the shared instance.
     */
    public static final Accessor Companion = new Accessor(null);
    /**
     * SYNCHRONIZED mode means concurrent first callers still share one DynamicConfig, created on
     * the first getValue.
     */
    public static final Lazy instanceLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, ConfigFactory.INSTANCE);
    /**
     * Later entries win because every reader walks the list from the end. Each element is cast to
     * ExperimentValueProvider when read, so every source must also implement that type.
     */
    public ArrayList<ConfigListener> sources = new ArrayList<>();

    public static final class Accessor {
        public Accessor(DefaultConstructorMarker marker) {
        }

        public final int get(String key, int defValue) {
            // A null key never returns normally. throw null raises NullPointerException if
            // Intrinsics.checkNotNullParameter has not thrown already.
            if (key != null) {
                return DynamicConfig.readInt(getInstance(), key, defValue);
            }
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }

        /**
         * Triggers creation of the shared instance on first use; every later call returns the same
         * object.
         */
        public final DynamicConfig getInstance() {
            return (DynamicConfig) DynamicConfig.instanceLazy.getValue();
        }

        /**
         * Writes only to AppPreferences, so a value set here stays hidden while any source returns
         * a non-empty value for the key.
         */
        public final void set(String key, String value) {
            if (key == null) {
                Intrinsics.checkNotNullParameter(key, "key");
                throw null;
            } else if (value != null) {
                AppPreferences.Companion.putString(key, value);
            } else {
                Intrinsics.checkNotNullParameter(value, "value");
                throw null;
            }
        }
        public final String get(String key, String defValue) {
            if (key == null) {
                Intrinsics.checkNotNullParameter(key, "key");
                throw null;
            } else if (defValue != null) {
                return DynamicConfig.readString(getInstance(), key, defValue);
            } else {
                Intrinsics.checkNotNullParameter(defValue, "defValue");
                throw null;
            }
        }
        public final long get(String key, long defValue) {
            if (key != null) {
                return DynamicConfig.readLong(getInstance(), key, defValue);
            }
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }

        public Accessor() {
        }
    }

    /**
     * Only the exact text "true" yields true. For example, a source value "TRUE" or "1" returns
     * false, and a default of true is stored and compared as "true".
     */
    public static final boolean readBoolean(DynamicConfig dynamicConfig, String key, boolean defValue) {
        int size = dynamicConfig.sources.size();
        while (--size >= 0) {
            String experiment = ((ExperimentValueProvider) dynamicConfig.sources.get(size)).getExperimentValue(key);
            // A null or empty value from one source passes on to the next older source instead of
            // ending the lookup.
            if (experiment != null && experiment.length() != 0) {
                return Intrinsics.areEqual("true", experiment);
            }
        }
        return Intrinsics.areEqual("true", AppPreferences.Companion.getStringOrDefault(key, String.valueOf(defValue)));
    }
    /**
     * Non-numeric text, whether from a source or the store, throws NumberFormatException. For
     * example, a source value "12" returns 12 without consulting the store.
     */
    public static final int readInt(DynamicConfig dynamicConfig, String key, int defValue) {
        int size = dynamicConfig.sources.size();
        while (--size >= 0) {
            String experiment = ((ExperimentValueProvider) dynamicConfig.sources.get(size)).getExperimentValue(key);
            if (experiment != null && experiment.length() != 0) {
                return Integer.parseInt(experiment);
            }
        }
        // set() stores text, so the stored value is read as text like the sources'.
        return Integer.parseInt(AppPreferences.Companion.getStringOrDefault(key, String.valueOf(defValue)));
    }

    public static final int get(String key, int defValue) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }
        return readInt(Companion.getInstance(), key, defValue);
    }

    /**
     * Returns source text unparsed; the store is asked only when no source has a non-empty value.
     */
    public static final String readString(DynamicConfig dynamicConfig, String key, String defValue) {
        int size = dynamicConfig.sources.size();
        while (--size >= 0) {
            String experiment = ((ExperimentValueProvider) dynamicConfig.sources.get(size)).getExperimentValue(key);
            if (experiment != null && experiment.length() != 0) {
                return experiment;
            }
        }
        return AppPreferences.Companion.getStringOrDefault(key, defValue);
    }
    /**
     * The default goes through text and back: 5000L becomes "5000" for the store, then is parsed
     * to 5000 if nothing is stored.
     */
    public static final long readLong(DynamicConfig dynamicConfig, String key, long defValue) {
        int size = dynamicConfig.sources.size();
        while (--size >= 0) {
            String experiment = ((ExperimentValueProvider) dynamicConfig.sources.get(size)).getExperimentValue(key);
            if (experiment != null && experiment.length() != 0) {
                return Long.parseLong(experiment);
            }
        }
        return Long.parseLong(AppPreferences.Companion.getStringOrDefault(key, String.valueOf(defValue)));
    }

    /**
     * Static shortcut that reads from the shared instance, like the Accessor overloads.
     */
    public static final boolean get(String key, boolean defValue) {
        if (key == null) {
            Intrinsics.checkNotNullParameter(key, "key");
            throw null;
        }
        return readBoolean(Companion.getInstance(), key, defValue);
    }

    // Moves the source to the end so it is consulted first.
    public static final void addSource(DynamicConfig dynamicConfig, ConfigListener source) {
        // Removing first keeps one entry per equal source; an absent source is simply appended.
        dynamicConfig.sources.remove(source);
        dynamicConfig.sources.add(source);
    }

    /**
     * Delegates to the Accessor, so a null key or default fails there.
     */
    public static final String get(String key, String defValue) {
        return Companion.get(key, defValue);
    }

}
