package app.core.data.cache.file;

import java.io.File;

/**
 * The push files' root under the app's data dir; the one in use is kept in mInstance.
 */
public class FileCache {
    public static FileCache mInstance;

    public final File root;

    public FileCache(String dataDir) {
        this.root = new File(dataDir, "push");
    }

    /** The file of the given name under the root, with the root made if missing. */
    public File getFile(String name) {
        root.mkdirs();
        return new File(root, name);
    }
}
