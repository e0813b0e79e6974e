package r.b.a.a;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * A message report: message id (ntd), extra data (otd), source (qtd) and status (wtd: "8" click,
 * "9" dismiss).
 */
public class b_2 {
    public String ntd;
    public String otd;
    public String qtd;
    public String wtd;
}
