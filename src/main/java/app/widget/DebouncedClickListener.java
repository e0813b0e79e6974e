/*
 * Forwards a click to the wrapped listener only when more than 500 ms have passed since the last
 * click. lastClickTime is static, so that time is shared by every instance.
 */
package app.widget;

import android.view.View;

public class DebouncedClickListener implements View.OnClickListener {
    public View.OnClickListener delegate;
    public static long lastClickTime;
    public final long debounceInterval = 500; // 防抖间隔时间（毫秒）

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        if (lastClickTime == 0 || currentTime - lastClickTime > debounceInterval) {
            lastClickTime = currentTime;
            if (delegate != null) {
                delegate.onClick(view);
            }
        }
        // The timestamp is refreshed even for suppressed clicks, so taps kept under 500 ms apart
        // forward only the first one.
        lastClickTime = currentTime;
    }
}
