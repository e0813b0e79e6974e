package app.javamodel.store;

import java.io.File;
import java.io.IOException;

/**
 * Keeps byte records by folder and key.
 */
public abstract class DataStore {

    /** A record read back: its bytes (null when absent) and, if kept, the file they came from. */
    public static class Entry {
        public byte[] mData;
        public File tempFile;
    }

    public abstract Entry read(String dirName, String key, int flags, boolean keepFile);

    public abstract boolean write(String dirName, String key, byte[] header, byte[] body) throws IOException;
}
