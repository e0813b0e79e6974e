package f.o.a;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The register facade's class, used as the lock of registration and alias binding.
 */
public class i_2 {
}
