/*
 * Reads and writes a versioned cache blob through native storage, and produces a persistent device
 * id. loadCache and saveCache frame the blob with a 10-byte header: the magic bytes hcfg, the
 * encode version, the coding version, then a big-endian int version. Both run under the class lock
 * and keep the static cacheVersion matched to what was last read or stored. getDeviceId reads the
 * id from a file under the app data directory; failing that, it takes the Android ID or a random
 * UUID and writes it back. It caches the id in a volatile field with double-checked locking.
 */
package com.uc.datawings.match;

import android.content.ContextWrapper;
import android.provider.Settings;

import com.uc.datawings.DataWingsEnv;

import app.wings.loader.NativeLoader;
import libdatawings.DataWingsNative;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class MatcherHelper {

    /**
     * Version of the cache last loaded or saved; -1 means no load with a non-null env has run yet,
     * and RequestManager checks for -1 to decide whether to load.
     */
    public static int cacheVersion = -1;

    public static native byte[] nativeLoad(String instance, int headerLen);
    public static native boolean nativeSave(String instance, byte[] data, int headerLen);

    public static byte[] loadCache(DataWingsEnv env) {
        if (env == null) {
            return null;
        }
        synchronized (MatcherHelper.class) {
            try {
                NativeLoader.loadLibrary();
                if (!NativeLoader.libraryLoaded) {
                    return null;
                }
                // A NativeLoader flag picks which native reader is used; both receive header
                // length 10, the same length saveCache writes.
                byte[] config = NativeLoader.standIn ? DataWingsNative.load(env.getInstanceName(), 10) : nativeLoad(env.getInstanceName(), 10);

                // 头部长度校验
                if (config == null || config.length < 10) {
                    // Too short to hold the full header, or nothing stored.
                    return null;
                }

                // 文件类型校验
                if (config[0] != (byte)'h' || config[1] != (byte)'c' || config[2] != (byte)'f' || config[3] != (byte)'g') {
                    return null;
                }

                // 加密版本校验
                int encoderVer = config[4];
                // A blob written with a newer encode version than this env reports is rejected;
                // equal or older versions pass.
                if (encoderVer > env.getEncodeVer()) {
                    return null;
                }

                // 文件编码格式版本校验
                int codingVer = config[5];
                // Only coding versions up to 1 are read; anything newer is refused.
                if (codingVer > 1) {
                    return null;
                }

                // 版本号
                cacheVersion = config[6] << 24 & 0xFF000000 | config[7] << 16 & 0x00FF0000 | config[8] << 8 & 0x0000FF00 | config[9] & 0x000000FF;
                // Each byte is masked after shifting because Java bytes sign-extend: bytes 00 00
                // 01 82 give 0x182 = 386, whereas unmasked the 0x82 byte (-126) would fill the
                // upper bits. The whole blob, header included, is returned.
                return config;
            } finally {
                // Runs on every exit past the env check, including the null returns and
                // exceptions, so afterwards cacheVersion is not -1; a header that decodes to -1
                // (bytes FF FF FF FF) also ends up as 0.
                if (cacheVersion == -1) {
                    cacheVersion = 0;
                }
            }
        }
    }

    public static void saveCache(DataWingsEnv env, byte[] data, int version, int codingVer) {
        if (env == null) {
            return;
        }

        synchronized (MatcherHelper.class) {
            // Layout mirrors what loadCache checks; the version is stored big-endian, so 258
            // becomes 00 00 01 02.
            byte[] header = new byte[10];
            header[0] = (byte)'h';
            header[1] = (byte)'c';
            header[2] = (byte)'f';
            header[3] = (byte)'g';
            header[4] = env.getEncodeVer();
            header[5] = (byte)codingVer;

            header[6] = (byte) ((version >> 24) & 0xFF);
            header[7] = (byte) ((version >> 16) & 0xFF);
            header[8] = (byte) ((version >> 8) & 0xFF);
            header[9] = (byte) (version & 0xFF);

            // The header is prepended to the payload, and the native save is told the header
            // length.
            byte[] retData = new byte[header.length + data.length];
            System.arraycopy(header, 0, retData, 0, header.length);
            System.arraycopy(data, 0, retData, header.length, data.length);
            NativeLoader.loadLibrary();
            if (NativeLoader.standIn ? DataWingsNative.save(env.getInstanceName(), retData, header.length) : nativeSave(env.getInstanceName(), retData, header.length)) {
                // cacheVersion moves only when the native save reports success, so a failed write
                // leaves the previous version in place.
                cacheVersion = version;
            }
        }
    }

    /**
     * Read once without the lock as a fast path; volatile lets that read see a value assigned
     * under the lock by another thread.
     */
    public static volatile String deviceId;

    /**
     * gen or get device id for match request.
     * @return device id string.
     */
    public static String getDeviceId() {
        if (deviceId != null) {
            return deviceId;
        }
        File deviceIdFile;
        synchronized (MatcherHelper.class) {
            // Second check inside the lock, since another thread may have set the id while this
            // one waited.
            if (deviceId != null) {
                return deviceId;
            }
            ContextWrapper application = DataWingsEnv.sGlobalEnvStruct.getApplication();
            String dataDir = application.getApplicationInfo().dataDir;

            // The id lives as the first line of <dataDir>/<root path name>/gcfg/u.
            String currentRootPath = dataDir + "/" + DataWingsEnv.sGlobalEnvStruct.getRootPathName();
            String directory = currentRootPath + String.format("/gcfg");
            File file = new File(directory);
            if (!file.exists()) {
                file.mkdirs();
            }
            directory = file.getAbsolutePath() + "/u";
            // gcfg目录/u文件
            deviceIdFile = new File(directory);
            // 首先读取这个文件内容，如果读到直接返回该deviceId。
            if (deviceIdFile.exists()) {
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(deviceIdFile));
                    deviceId = reader.readLine();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // A non-empty id read from the file is returned without rewriting the file.
            if (deviceId != null && deviceId.length() > 0) {
                return deviceId;
            }

            if (deviceId == null) {
                String androidId = null;
                try {
                    // Any exception here leaves deviceId null, so the UUID fallback below applies.
                    androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
                    deviceId = androidId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (deviceId == null) {

                deviceId = UUID.randomUUID().toString();
            }


            if (deviceId == null) {
                int pid = android.os.Process.myPid();
                int tid = android.os.Process.myTid();
                long time = System.currentTimeMillis();
                StringBuilder stringBuilder = new StringBuilder("");
                stringBuilder.append(pid).append(tid).append(time);
                deviceId = stringBuilder.toString();
            }
        }
        // 将生成的deviceId写入到u文件中。
        BufferedWriter writer = null;
        try {
            // Persists an id that did not come from the file, so later process starts read this
            // same id back.
            writer = new BufferedWriter(new FileWriter(deviceIdFile));
            writer.write(deviceId);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceId;
    }
}
