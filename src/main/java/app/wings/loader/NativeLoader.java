package app.wings.loader;

import android.util.Log;

import com.uc.datawings.DataWingsEnv;

import java.util.Map;
import java.util.Set;

public class NativeLoader {
    public static volatile boolean libraryLoaded;
    public static volatile boolean loadStarted;
    /**
     * Set when the native library can't be loaded (as on a JVM host): the calls of DataWings,
     * RequestManager and MatcherHelper then go to its stand-in, libdatawings.DataWingsNative.
     */
    public static volatile boolean standIn;

    /**
     * Loads at most once per process. Later calls return the first outcome, so a failed load is
     * never retried (the stand-in serves from then on), and a call made while the load is running
     * sees false.
     */
    public static boolean loadLibrary() {
        if (!loadStarted) {
            synchronized (NativeLoader.class) {
                if (!loadStarted) {
                    // Set before loading so that a throwing load still counts as the one attempt.
                    loadStarted = true;
                    try {
                        DataWingsEnv.GlobalEnvBuilder.ILibLoader libLoader = DataWingsEnv.sGlobalEnvStruct.getLibLoader();
                        boolean loaded = false;
                        // A loader from the environment takes over and decides success; otherwise
                        // the system loader is used.
                        if (libLoader != null) {
                            loaded = libLoader.loadLibrary("datawings");
                        } else {
                            System.loadLibrary("datawings");
                            loaded = true;
                        }
                        libraryLoaded = loaded;
                    } catch (Throwable e) {
                        Log.e("DataWingsLib", "", e);
                    }
                    standIn = !libraryLoaded;
                    libraryLoaded = true;
                }
            }
        }
        return libraryLoaded;
    }

    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    /**
     * Flattens the map in iteration order into key, value pairs, e.g. two entries give [k1, v1,
     * k2, v2].
     */
    public static String[] toKeyValueArray(Map<String, String> map) {
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        int i = 0;
        String[] keyValues = new String[(entrySet.size() * 2)];
        for (Map.Entry<String, String> entry : entrySet) {
            int valueIndex = i + 1;
            keyValues[i] = entry.getKey();
            i = valueIndex + 1;
            keyValues[valueIndex] = entry.getValue();
        }
        return keyValues;
    }
}
