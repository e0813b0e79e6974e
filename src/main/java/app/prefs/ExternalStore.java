/*
 * Implements a SharedPreferences-style store on Properties files: openPrefs builds a PrefsFile
 * that loads its file once, getters read an in-memory map under the PrefsFile lock, and Batch
 * editors gather changes and apply them in commit, which then writes every value back through a
 * temporary file.
 */
package app.prefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Preference files kept in a folder outside the app's private storage, so that PrefsSync can
 * mirror a SharedPreferences file there. Each file holds typed values (String, Integer, Long,
 * Float, Boolean) and is rewritten whole on commit.
 */
public class ExternalStore {
    public final File dir;

    public ExternalStore(String dirPath) {
        this.dir = new File(dirPath);
    }

    /**
     * The mode is accepted for the SharedPreferences-like call and not used.
     */
    public PrefsStore openPrefs(String name, int mode) {
        // Each call creates a new PrefsFile with its own in-memory copy, so two instances for the
        // same name do not see each other's commits.
        return new PrefsFile(new File(dir, name + ".prefs"));
    }

    public static class PrefsFile implements PrefsStore {
        public final File file;
        private final Map<String, Object> values = new HashMap<>();

        public PrefsFile(File file) {
            this.file = file;
            load();
        }

        private void load() {
            if (!file.exists()) {
                return;
            }
            Properties props = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                props.load(in);
            } catch (IOException e) {
                return;
            }
            for (String key : props.stringPropertyNames()) {
                String raw = props.getProperty(key);
                // Entries are stored as a type letter, a separator and the text, so "i:42" loads
                // as Integer 42; values too short for that, or with an unknown letter, are
                // skipped.
                if (raw.length() < 2) {
                    continue;
                }
                String v = raw.substring(2);
                // A number that fails to parse drops only that key.
                try {
                    switch (raw.charAt(0)) {
                        case 's': values.put(key, v); break;
                        case 'i': values.put(key, Integer.valueOf(v)); break;
                        case 'l': values.put(key, Long.valueOf(v)); break;
                        case 'f': values.put(key, Float.valueOf(v)); break;
                        case 'b': values.put(key, Boolean.valueOf(v)); break;
                        default: break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }

        public synchronized Map<String, ?> getAll() {
            // Returns a copy, so callers cannot change the stored values through it.
            return new HashMap<>(values);
        }

        public synchronized String getString(String key, String def) {
            Object v = values.get(key);
            // A value stored under another type yields the default; an Integer under the key makes
            // getLong return def.
            return v instanceof String ? (String) v : def;
        }

        public synchronized long getLong(String key, long def) {
            Object v = values.get(key);
            return v instanceof Long ? (Long) v : def;
        }

        public PrefsStore.Editor edit() {
            return new Batch();
        }

        /**
         * Changes made through a batch reach the file only on commit; clear drops the values
         * held before the batch.
         */
        public class Batch implements PrefsStore.Editor {
            private final Map<String, Object> changes = new HashMap<>();
            private boolean cleared = false;

            public Batch putString(String key, String value) {
                changes.put(key, value);
                return this;
            }

            public Batch putInt(String key, int value) {
                changes.put(key, value);
                return this;
            }

            public Batch putLong(String key, long value) {
                changes.put(key, value);
                return this;
            }

            public Batch putFloat(String key, float value) {
                changes.put(key, value);
                return this;
            }

            public Batch putBoolean(String key, boolean value) {
                changes.put(key, value);
                return this;
            }

            public Batch remove(String key) {
                // The batch itself is stored as the removal marker, since none of the put methods
                // can store a Batch.
                changes.put(key, this);
                return this;
            }

            public Batch clear() {
                cleared = true;
                return this;
            }

            public boolean commit() {
                synchronized (PrefsFile.this) {
                    // The clear is applied before the changes, so values put in the same batch
                    // survive it whatever the call order.
                    if (cleared) {
                        values.clear();
                    }
                    for (Map.Entry<String, Object> e : changes.entrySet()) {
                        // A null string from putString also removes the key.
                        if (e.getValue() == this || e.getValue() == null) {
                            values.remove(e.getKey());
                        } else {
                            values.put(e.getKey(), e.getValue());
                        }
                    }
                    // Resetting lets the same batch be reused for further edits.
                    cleared = false;
                    changes.clear();
                    return save();
                }
            }
        }

        private boolean save() {
            Properties props = new Properties();
            for (Map.Entry<String, Object> e : values.entrySet()) {
                Object v = e.getValue();
                // Anything not String, Integer, Long or Float is tagged 'b'; only Booleans reach
                // the map otherwise, through putBoolean.
                char type = v instanceof String ? 's' : v instanceof Integer ? 'i' : v instanceof Long ? 'l'
                        : v instanceof Float ? 'f' : 'b';
                props.setProperty(e.getKey(), type + ":" + v);
            }
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Writing to a .tmp file and renaming keeps a failed write from truncating the
            // existing file; the renameTo result is what commit returns, while the in-memory
            // values keep the changes either way.
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                props.store(out, null);
            } catch (IOException e) {
                tmp.delete();
                return false;
            }
            return tmp.renameTo(file);
        }
    }
}
