/*
 * Lazily created, lock-guarded singleton holding the context, application name, host and
 * experiment switch that the ExperimentManager constructor fills in.
 */
package lib.app.spacex;

import android.content.Context;

import app.packages.CommonUtils;

public class SpacexEnv {
    public static SpacexEnv instance;

    public boolean expEnabled = false;

    public String mApplication;

    public String mHost;

    public Context context;

    public static synchronized SpacexEnv getInstance() {
        if (instance == null) {
            instance = new SpacexEnv();
        }
        return instance;
    }

    public String getApplication() {
        return mApplication;
    }

    public Context getContext() {
        // Falls back to the application from CommonUtils when no context has been stored.
        return context == null ? CommonUtils.getApplication() : context;
    }
}
