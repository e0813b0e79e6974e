package f.o.a;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * Alias bind callback; KJc holds the alias being bound.
 */
public abstract class f_2 {
    public String KJc;

    public abstract void onSuccess();

    public abstract void ya(String errorCode, String msg);
}
