/*
 * Contract for sending a named action with parameters on a channel and receiving its result
 * asynchronously through success or failure callbacks.
 */
package push.channel.base.callback;

import android.os.Bundle;

public interface ActionSender {
    void sendAction(String channel, String action, Bundle params, ResultCallback callback);

    public interface ResultCallback {
        void onFailure(int code, String message);

        void onSuccess(String result);
    }
}
