package f.app.common.base.device;

import android.app.ActivityManager;
import android.content.Context;

import app.packages.CommonUtils;

/**
 * Tells whether this device is a low-performance one: the system marks it as low-RAM, or it has
 * less than LOW_MEMORY_BYTES of memory in all. Read once, on first use.
 */
public final class LowPerformanceManager {
    public static final long LOW_MEMORY_BYTES = 2L * 1024 * 1024 * 1024;

    private static volatile LowPerformanceManager instance;

    private final boolean lowPerformance;

    private LowPerformanceManager(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean low = false;
        if (manager != null) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(info);
            low = manager.isLowRamDevice() || (info.totalMem > 0 && info.totalMem < LOW_MEMORY_BYTES);
        }
        this.lowPerformance = low;
    }

    public static LowPerformanceManager getInstance() {
        if (instance == null) {
            synchronized (LowPerformanceManager.class) {
                if (instance == null) {
                    instance = new LowPerformanceManager(CommonUtils.get());
                }
            }
        }
        return instance;
    }

    public boolean isLowPerformance() {
        return lowPerformance;
    }
}
