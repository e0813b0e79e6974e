package f.o.a;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Registration callback: the device token on success, else an error code and message.
 */
public abstract class g_2 {
    public abstract void onSuccess(String deviceToken);

    public abstract void ya(String errorCode, String msg);
}
