package app.sync.toggle;

import android.content.Context;

/**
 * Stand-in for the device keep-alive helpers (not rebuilt: they work the system's process
 * scheduling). A toggle only records that it was started.
 */
public class ServiceToggle {
    private static final ServiceToggle INSTANCE = new ServiceToggle();
    private boolean started;

    public static ServiceToggle getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        started = true;
    }

    public boolean isEnabled(Context context) {
        return started;
    }
}
