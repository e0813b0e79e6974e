package push.protocol.config;

import android.os.Handler;
import android.os.Looper;

/**
 * The one handler on the main thread, for posting work to it.
 */
public class MainHandler extends Handler {
    private static volatile MainHandler instance;

    public MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        if (instance == null) {
            synchronized (MainHandler.class) {
                if (instance == null) {
                    instance = new MainHandler();
                }
            }
        }
        return instance;
    }
}
