package c.a.n;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The network library's logger switch.
 */
public class a_2 {
    public static boolean useTlog = true;

    public static void setUseTlog(boolean use) {
        useTlog = use;
    }
}
