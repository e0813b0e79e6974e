package app.base.device;

/**
 * The total memory (kB) read from /proc/meminfo by CommonUtils.getTotalMemory, once.
 */
public final class MemInfoCache {
    public static boolean loaded = false;
    public static long totalKb = -1;

    private MemInfoCache() {
    }
}
