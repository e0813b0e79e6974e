/*
 * Captures a ResponseInfo, a type byte and a payload so ResponseInfo.dispatch can run later on
 * whichever thread executes this Runnable.
 */
package app.net.response;

public class DispatchRunnable implements Runnable {
    public final ResponseInfo owner;
    public final byte type;
    public final Object payload;
    public DispatchRunnable(ResponseInfo owner, byte type, Object payload) {
        this.owner = owner;
        this.type = type;
        this.payload = payload;
    }
    @Override
    public void run() {
        ResponseInfo.dispatch(owner, type, payload);
    }
}
