/*
 * Base for show-decision handlers; it stores the context and the callback that each subclass's
 * handleMsg uses to report its outcome.
 */
package push.show.handler;

import android.content.Context;

import push.message.PushMessage;

public abstract class ShowHandler {

    public Context mContext;
    public ShowCallback mCallback;

    public ShowHandler(Context context, ShowCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public abstract void handleMsg(PushMessage msg);

}
