package libdatawings;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the native data-recording library libdatawings.so, which can't be had: when
 * app.wings.loader.NativeLoader can't load the library, the calls of DataWings, RequestManager
 * and MatcherHelper to their native methods go here instead. It keeps the records of
 * each instance in memory, one line per record ("ev_an=..`k=v`.."), and on an upload hands the
 * pending lines, newline-joined, to the instance's RequestManager.onUpload as the native side
 * does; a batch whose answer is not 200 goes back to the pending records for the next upload.
 * The matcher cache is kept in memory by instance name. Like the native side, it reaches the Java
 * classes by name (JNI), so it builds without them.
 */
public final class DataWingsNative {
    /** Pending records of one instance that start an upload on their own. */
    public static final int BATCH_SIZE = 50;

    public static final String REQUEST_MANAGER = "com.uc.datawings.upload.RequestManager";

    /** One recording instance. */
    public static final class Instance {
        public final long id;
        public final String name;
        /** The instance's com.uc.datawings.upload.RequestManager. */
        public final Object requestManager;
        public final List<String> pending = new ArrayList<>();
        public final Map<Integer, List<String>> inFlight = new HashMap<>();
        public int nextIndex;
        public int runtimeStats;

        Instance(long id, String name) throws ReflectiveOperationException {
            this.id = id;
            this.name = name;
            this.requestManager = Class.forName(REQUEST_MANAGER).getConstructor(long.class, String.class)
                    .newInstance(id, name);
        }
    }

    public static final Map<Long, Instance> instances = new HashMap<>();
    static final Map<String, byte[]> caches = new HashMap<>();
    static long lastId;

    private DataWingsNative() {
    }

    /** Returns 0, as the native side does, when the instance can't be set up. */
    public static synchronized long getInstanceId(String name, Object env) {
        for (Instance instance : instances.values()) {
            if (instance.name.equals(name)) {
                return instance.id;
            }
        }
        try {
            Instance instance = new Instance(lastId + 1, name);
            lastId = instance.id;
            instances.put(instance.id, instance);
            return instance.id;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return 0;
        }
    }

    public static synchronized Instance getInstance(long id) {
        return instances.get(id);
    }

    public static void record(long id, int analysis, String field, int method, long value, int analytics,
            String[] args, boolean sync) {
        StringBuilder line = new StringBuilder("ev_an=").append(analysis);
        if (field != null) {
            line.append('`').append(field).append('=').append(value)
                    .append("`method=").append(method).append("`analytics=").append(analytics);
        }
        for (int i = 0; args != null && i + 1 < args.length; i += 2) {
            line.append('`').append(args[i]).append('=').append(args[i + 1]);
        }
        boolean full;
        synchronized (DataWingsNative.class) {
            Instance instance = instances.get(id);
            if (instance == null) {
                return;
            }
            instance.pending.add(line.toString());
            full = instance.pending.size() >= BATCH_SIZE;
        }
        if (sync || full) {
            startUpload(id);
        }
    }

    /** Hands the pending records of the instance to its RequestManager as one upload. */
    public static void startUpload(long id) {
        Instance instance;
        int index;
        List<String> batch;
        synchronized (DataWingsNative.class) {
            instance = instances.get(id);
            if (instance == null || instance.pending.isEmpty()) {
                return;
            }
            batch = new ArrayList<>(instance.pending);
            instance.pending.clear();
            index = instance.nextIndex++;
            instance.inFlight.put(index, batch);
        }
        byte[] content = String.join("\n", batch).getBytes(StandardCharsets.UTF_8);
        try {
            // onUpload is private: the native side calls it through JNI.
            Method onUpload = instance.requestManager.getClass().getDeclaredMethod("onUpload", String.class, int.class,
                    int.class, String.class, String.class, String.class, byte[].class);
            onUpload.setAccessible(true);
            onUpload.invoke(instance.requestManager, instance.name, index, 0, instance.name, "raw", null, content);
        } catch (ReflectiveOperationException e) {
            onResponse(id, index, -1, null, 0);
        }
    }

    public static synchronized void onResponse(long id, int index, int code, byte[] data, int size) {
        Instance instance = instances.get(id);
        if (instance == null) {
            return;
        }
        List<String> batch = instance.inFlight.remove(index);
        if (batch != null && code != 200) {
            instance.pending.addAll(0, batch);
        }
    }

    /** Records are kept in memory, so they are flushed at once. */
    public static void waitForFlush(long timeout, Runnable callback) {
        if (callback != null) {
            callback.run();
        }
    }

    public static synchronized void notifyRuntimeStatsChange(long id, int stats) {
        Instance instance = instances.get(id);
        if (instance != null) {
            instance.runtimeStats = stats;
        }
    }

    public static synchronized byte[] load(String instance, int headerLen) {
        return caches.get(instance);
    }

    public static synchronized boolean save(String instance, byte[] data, int headerLen) {
        if (data == null || data.length < headerLen) {
            return false;
        }
        caches.put(instance, data.clone());
        return true;
    }
}
