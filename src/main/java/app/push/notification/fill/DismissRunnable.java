/*
 * Runnable that, when run, calls HeadsUpWindow.show with the stored code and HeadsUpInfo, so a
 * show can be handed to a handler and performed later.
 */
package app.push.notification.fill;

public class DismissRunnable implements Runnable {
    public final HeadsUpWindow window;
    public final int code;
    public final HeadsUpInfo info;

    public DismissRunnable(HeadsUpWindow window, int code, HeadsUpInfo info) {
        this.window = window;
        this.code = code;
        this.info = info;
    }

    @Override
    public void run() {
        window.show(code, info);
    }
}
