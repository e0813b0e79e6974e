/*
 * Reads a channel string stored as the ZIP comment of the app's own installed APK.
 * readChannelFromApk finds the APK through ApplicationInfo.sourceDir, reads up to its last 8192
 * bytes and hands them to findZipComment. findZipComment scans backwards for the
 * end-of-central-directory record and returns the comment text after it. Any failure is logged and
 * yields null.
 */
package app.attr;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;

import app.packages.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ApkChannelReader {

    public String readChannelFromApk(Context context) {
        if (context == null) {
            return null;
        }
        String channel = null;
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
            String sourcePath = null;
            if (appInfo != null) {
                sourcePath = appInfo.sourceDir;
            }
            if (TextUtils.isEmpty(sourcePath)) {
                return null;
            }
            CommonUtils.logInfo("Attr-1.2.8", "the getPackageCodePath filename="  + sourcePath);
            final File sourceFile = new File(sourcePath);
            if (!sourceFile.exists() || !sourceFile.canRead()) {
                return null;
            }
            // Read the tail of the APK, where the ZIP comment is stored
            final int sourceLen = (int) sourceFile.length();
            InputStream in = new FileInputStream(sourceFile);
            // The buffer is capped at 8192 bytes, so a comment is only found when its
            // end-of-central-directory record lies within that tail of the file.
            final byte[] buffer = new byte[Math.min(sourceLen, 8192)];
            if (in.skip(sourceLen - buffer.length) > 0) {
                int bytesRead = in.read(buffer);
                if (bytesRead > 0) {
                    channel = findZipComment(buffer, bytesRead);
                }
            }
            in.close();
        } catch (Exception e) {
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }
        return channel;
    }

    public final String findZipComment(byte[] buffer, int bufferSize) {
        final byte commMark[] = new byte[]{0x50, 0x4b, 0x05, 0x06};  // ZIP comment mark
        int dataLength = Math.min(buffer.length, bufferSize);
        // The end-of-central-directory record is 22 bytes long before its comment, so the scan
        // starts 22 bytes from the end and moves toward the front; the match nearest the end wins.
        for (int i = dataLength - 22; i >= 0; i--) {
            boolean markFound = true;
            for (int j = 0; j < commMark.length && markFound; j++) {
                markFound = buffer[i + j] == commMark[j];
            }
            if (markFound) {
                // Comment length is a little-endian 16-bit value at offset 20 of the record; bytes
                // 0x14, 0x00 give 20 + 0 * 256 = 20.
                int commLen = ((buffer[i + 20] & 0xFF) + (buffer[i + 21] & 0xFF) * 256);
                // Counts the bytes actually present after the record: with 8192 bytes read and the
                // mark at i = 8150, this is 8192 - 8150 - 22 = 20.
                int realLen = dataLength - i - 22;
                if (commLen != realLen) {
                    CommonUtils.logWarn("Attr-1.2.8", "ZIP comment siz mismatch");
                }
                try {
                    // Taking the smaller length keeps the read inside the buffer when the declared
                    // length overstates the data; bytes are decoded with the platform default
                    // charset.
                    return new String(buffer, i + 22, Math.min(commLen, realLen));
                } catch (Throwable e) {
                    CommonUtils.logWtf("Attr-1.2.8", "", e);
                }
                // After a match the scan stops even if decoding threw, so null is returned in that
                // case.
                break;
            }
        }
        return null;
    }
}
