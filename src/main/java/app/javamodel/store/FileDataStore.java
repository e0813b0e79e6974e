/*
 * Maps each folder and key to a file under a fixed root: reads load the whole file when it exists,
 * and writes create the folder first, then hand header and body to CommonUtils.saveFileSafely.
 */
package app.javamodel.store;

import java.io.File;
import java.io.IOException;

import app.util.CommonUtils;

/**
 * Records as files: root/dirName/key, written whole through a temporary file.
 */
public class FileDataStore extends DataStore {
    public final File root;

    public FileDataStore(File root) {
        this.root = root;
    }

    @Override
    public Entry read(String dirName, String key, int flags, boolean keepFile) {
        Entry entry = new Entry();
        File file = new File(new File(root, dirName), key);
        // A missing file or a directory leaves mData null, which marks the record absent.
        if (file.isFile()) {
            entry.mData = CommonUtils.readFileBytes(file);
            if (keepFile) {
                entry.tempFile = file;
            }
        }
        return entry;
    }

    @Override
    public boolean write(String dirName, String key, byte[] header, byte[] body) throws IOException {
        File dir = new File(root, dirName);
        dir.mkdirs();
        return CommonUtils.saveFileSafely(dir.getAbsolutePath() + File.separator, key, header, body, 0, body.length, false);
    }
}
