/*
 * Handler bound to a caller-given Looper that carries a name used only in toString; its dispatch
 * and send overrides just pass through to Handler.
 */
package app.packages;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class NamedHandler extends Handler {
    public String mName;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.mName = name;
    }

    @Override
    public void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return super.sendMessageAtTime(msg, uptimeMillis);
    }

    @Override
    public String toString() {
        return "HandlerEx (" + this.mName + ") {}";
    }
}
