package app.monitor.config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * STAT configuration: the paths (module, or module/monitorPoint) whose values are committed in
 * detail.
 */
public class StatConfig extends ConfigItem {
    public final Set<String> detailPaths = new HashSet<>();

    /** True when the path itself, or one of its leading parts, is listed. */
    public boolean isCommitDetail(List<String> path) {
        StringBuilder key = new StringBuilder();
        for (String part : path) {
            if (key.length() > 0) {
                key.append('/');
            }
            key.append(part);
            if (detailPaths.contains(key.toString())) {
                return true;
            }
        }
        return false;
    }
}
