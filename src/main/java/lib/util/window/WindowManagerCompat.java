/*
 * Wraps the system WindowManager for overlay views. init builds the shared impl from the app
 * context once; until it runs impl is null, and addView and removeView pass straight to the
 * WindowManager.
 */
package lib.util.window;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * Adds and removes overlay views through the app's WindowManager; init() sets impl up once.
 */
public class WindowManagerCompat {
    public static WindowManagerCompat impl;

    public final WindowManager windowManager;

    public WindowManagerCompat(WindowManager windowManager) {
        this.windowManager = windowManager;
    }

    public static synchronized void init() {
        // The synchronized check keeps repeated or concurrent init calls from replacing an impl
        // already in use.
        if (impl == null) {
            Context context = app.packages.CommonUtils.get();
            impl = new WindowManagerCompat((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        }
    }

    public void addView(View view, WindowManager.LayoutParams params) {
        windowManager.addView(view, params);
    }

    public void removeView(View view) {
        windowManager.removeView(view);
    }
}
