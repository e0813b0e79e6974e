package c.a.l.a;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The network library's settings; b_2.instance.fNa switches its extra connection on or off.
 */
public class h_2 {
    public static class b_2 {
        public static final b_2 instance = new b_2();
        public boolean fNa = true;
    }
}
