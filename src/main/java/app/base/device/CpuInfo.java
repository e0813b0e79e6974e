package app.base.device;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Cached CPU facts: the core count and the highest core frequency (kHz) that
 * CommonUtils.getMaxCpuFreq fills in once (maxFreq -1 until then).
 */
public final class CpuInfo {
    public static boolean cpuCounted = false;
    public static int maxFreq = -1;
    private static int cpuCount = -1;

    private CpuInfo() {
    }

    /**
     * The number of cpuN entries under /sys/devices/system/cpu, or the processors the runtime
     * reports when that folder can't be read.
     */
    public static synchronized int getCpuCount() {
        if (cpuCount < 0) {
            final Pattern cpu = Pattern.compile("cpu[0-9]+");
            File[] cores = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    return cpu.matcher(file.getName()).matches();
                }
            });
            cpuCount = cores != null && cores.length > 0 ? cores.length : Runtime.getRuntime().availableProcessors();
        }
        return cpuCount;
    }
}
