package app.javamodel.core;

import java.io.File;

import app.javamodel.store.DataStore;
import app.javamodel.store.FileDataStore;

/**
 * Where the push records are kept: a file store under the app's files dir, unencrypted
 * (encryptType 0) and shared by all users (enabled false, so no per-user folder).
 */
public class MessageCache {
    public DataStore store;
    public boolean enabled;
    public byte encryptType;
    public byte encryptKeyType;

    public static MessageCache createDefault() {
        MessageCache cache = new MessageCache();
        cache.store = new FileDataStore(new File(app.packages.CommonUtils.get().getFilesDir(), "javamodel"));
        return cache;
    }

    /** The per-user folder of a record folder. */
    public static String buildPath(String dirName) {
        return dirName + File.separator + "user";
    }
}
