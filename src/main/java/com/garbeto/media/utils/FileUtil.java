/*
 * Static file helpers for reading assets, creating cache files for recordings, copying, deleting
 * and checking free space. Failures are logged and returned as null or false instead of being
 * thrown.
 */
package com.garbeto.media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the engine: assets, temporary record files, copy and delete.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    /** Free space a recording needs, as ShortVideoController.FILE_LIMIT_SIZE. */
    public static final long LEAST_STORAGE = 50L * 1024 * 1024;

    public static String getStringFromAssets(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LFLog.e(TAG, "read asset " + path + " failed: " + e);
            // Callers get null for a missing or unreadable asset and must check for it.
            return null;
        } finally {
            close(in);
        }
    }

    public static Bitmap getImageFromAssetsFile(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            // decodeStream also yields null when the bytes are not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LFLog.e(TAG, "read image " + path + " failed: " + e);
            return null;
        } finally {
            close(in);
        }
    }

    public static File createLiteVideoFile(Context context) {
        return createTempFile(context, "video", ".mp4");
    }

    public static File createLiteAudioFile(Context context) {
        return createTempFile(context, "audio", ".aac");
    }

    private static File createTempFile(Context context, String prefix, String suffix) {
        if (context == null) {
            return null;
        }
        // Recording files share a "lite" folder under the app cache, created on first use; if
        // mkdirs fails the caller gets null.
        File dir = new File(context.getCacheDir(), "lite");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        try {
            // createTempFile inserts a unique part between prefix and suffix, giving names like
            // video_<unique>.mp4, so earlier files are never overwritten.
            return File.createTempFile(prefix + "_", suffix, dir);
        } catch (IOException e) {
            LFLog.e(TAG, "create temp file failed: " + e);
            return null;
        }
    }

    public static void deleteFileByPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored, so a failed delete goes unnoticed.
            file.delete();
        }
    }

    /**
     * Returns false when the copy failed; a partial destination is removed.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // finally still runs after this return and closes both streams.
            return true;
        } catch (IOException e) {
            LFLog.e(TAG, "copy " + src + " failed: " + e);
            // out is closed before dst is deleted so the file is no longer held open, then nulled
            // so finally does not close it twice.
            close(out);
            out = null;
            dst.delete();
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteAllFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles returns null for a plain file, so files fall through to delete while folders
        // are emptied depth-first, since a non-empty folder cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAllFiles(child);
            }
        }
        file.delete();
    }

    public static boolean hasLeastStorage() {
        File dir = Environment.getDataDirectory();
        if (dir == null || !dir.exists()) {
            // Falls back to the JVM temporary folder when the data directory is unavailable.
            dir = new File(System.getProperty("java.io.tmpdir"));
        }
        // Usable space must be at least LEAST_STORAGE, 50 × 1024 × 1024 = 52,428,800 bytes.
        return dir.getUsableSpace() >= LEAST_STORAGE;
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                // Close errors are swallowed, as the data was already read or written.
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
