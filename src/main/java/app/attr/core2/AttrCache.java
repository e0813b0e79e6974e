/*
 * Keeps a string-keyed map of values and persists it through Java serialization to a fixed-name
 * file in the app's files directory. loadCache runs the load task once, which replaces the map
 * with the file's contents and snapshots it. putValue updates the map, then posts the save task on
 * the dispatcher's log handler with message code 101 and a one-second delay, unless a save is
 * already queued or running. The save task writes only when the map's hash or string form differs
 * from the last snapshot. The typed getters cast the stored objects and fall back to a default for
 * missing keys.
 */
package app.attr.core2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import app.attr.AccountHelper;
import app.packages.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.concurrent.ConcurrentHashMap;

public class AttrCache {

    public volatile LoadTask loadTask;
    public SaveTask saveTask;

    /**
     * The load task replaces this whole map, so read the field each time rather than holding on to
     * an earlier reference.
     */
    public ConcurrentHashMap<String, Object> cache;

    public boolean getBoolean(String key, boolean defaultValue) {
        Object object = cache.get(key);
        // A present value that is not a Boolean throws ClassCastException; only a missing key
        // yields the default.
        return object != null ? (Boolean) object : defaultValue;
    }

    private class LoadTask implements Runnable {
        /**
         * Set in finally, so a failed read or a freshly created file still counts as loaded and is
         * not retried.
         */
        public boolean loaded = false;

        @Override
        public void run() {
            if (loaded) {
                return;
            }

            File file = cacheFile(AccountHelper.getAppContext());
            // Returns without setting loaded when there is no context or files directory, so a
            // later loadCache tries again.
            if (file == null) {
                return;
            }
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                if (!file.exists()) {
                    // On the first run this creates an empty file. The save task writes only to a
                    // file that already exists, so later saves depend on this step.
                    file.createNewFile();
                } else {
                    fis = new FileInputStream(file);
                    ois = new ObjectInputStream(fis);
                    AttrCache.this.cache = (ConcurrentHashMap) ois.readObject();
                    ois.close();
                    if (AttrCache.this.saveTask != null) {
                        // Snapshots the loaded map so the next save is skipped unless something
                        // changed after loading.
                        AttrCache.this.saveTask.snapshot();
                    }
                    CommonUtils.logWarn("Attr-1.2.8", "cache: " + AttrCache.this.cache.toString());
                }
            } catch (Throwable e) {
                CommonUtils.logWtf("Attr-1.2.8", "", e);
            } finally {
                loaded = true;
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    public class SaveTask implements Runnable {
        public int lastHash;
        public String lastSnapshot;
        public boolean saving;

        public boolean isChanged() {
            // Compares both the hash and the string form; a difference in either one counts as a
            // change.
            if (lastHash != cache.hashCode() || !cache.toString().equals(lastSnapshot)) {
                return true;
            }
            return false;
        }

        public void snapshot() {
            lastHash = cache.hashCode();
            lastSnapshot = cache.toString();
        }

        @Override
        public void run() {
            if (!isChanged()) {
                return;
            }
            saving = true;
            // The snapshot is taken before writing, so even if the write fails, the current
            // contents count as saved until the map changes again.
            snapshot();

            File file = cacheFile(AccountHelper.getAppContext());
            // With no file in place, nothing is written and the saving flag is cleared.
            if (file == null || !file.exists()) {
                saving = false;
                return;
            }
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(file));
                oos.writeObject(cache);
                oos.close();
            } catch (Exception e) {
                CommonUtils.logWtf("Attr-1.2.8", "", e);
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (Exception ignored) {
                    }
                }
                saving = false;
                CommonUtils.logWarn("Attr-1.2.8", "save cache: " + cache.toString());
                CommonUtils.logWarn("Attr-1.2.8", "cacheHashcode: " + lastHash);
            }
        }
    }

    public AttrCache() {
        cache = new ConcurrentHashMap<>();
        saveTask = new SaveTask();
        loadTask = new LoadTask();
    }

    /**
     * Synchronized so that concurrent callers run the load at most once.
     */
    public synchronized void loadCache() {
        if (!loadTask.loaded) {
            loadTask.run();
        }
    }

    public final File cacheFile(Context context) {
        if (context == null) {
            return null;
        }

        File cacheDir = context.getFilesDir();
        if (cacheDir == null || !cacheDir.exists()) {
            return null;
        }

        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(cacheDir.getAbsolutePath())
                .append(File.separator)
                .append("2fcb45c527928e5f9fd47e9e055623fb");
        return new File(pathBuilder.toString());
    }

    public void putValue(String key, Object value) {
        cache.put(key, value);

        // Schedule a delayed save unless one is already pending or running
        Handler logHandler = HandlerDispatcher.Holder.INSTANCE.logHandler;
        // Message code 101 marks a queued save; hasMessages finds one that is still waiting.
        boolean taskProcessing = (logHandler != null && logHandler.hasMessages(101))
                || saveTask.saving;
        if (!taskProcessing) {
            Handler handler = HandlerDispatcher.Holder.INSTANCE.logHandler;
            if (handler != null) {
                Message message = Message.obtain(handler, saveTask);
                message.what = 101;
                // For example, three puts within one second produce a single save message, which
                // then writes all three values together.
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    public long getLong(String key, long defaultValue) {
        Object object = cache.get(key);
        // Unboxing cast: a stored value that is not a Long, such as an Integer, throws; a missing
        // key gives the default.
        return object != null ? (long) object : defaultValue;
    }

    public boolean shouldCollectGpReferrer() {
        // Returns true unless a false has been stored under this key.
        return getBoolean("8844a0dc76f3fac68674600bcddbcb40", true);
    }

    public boolean shouldCollectAf() {
        return getBoolean("c39d54cfe4a854093f7cafaa66b1d03a", true);
    }

    public boolean isActivated() {
        // Returns false until a true has been stored under this key.
        return getBoolean("2ae75e1b78d0ad5bce5b0d48114c67c1", false);
    }

}
