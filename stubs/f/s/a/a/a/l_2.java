package f.s.a.a.a;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The SDK's shared state holder.
 */
public class l_2 {
    private static final l_2 INSTANCE = new l_2();

    public static l_2 getInstance() {
        return INSTANCE;
    }
}
