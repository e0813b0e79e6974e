/*
 * Supplies the lazy initializer for RetrofitManager's singleton; invoke builds a new manager each
 * call, and the lazy wrapper calls it once.
 */
package f.r.e.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class RetrofitManagerFactory extends Lambda<RetrofitManager> implements Function0<RetrofitManager> {
    public static final RetrofitManagerFactory INSTANCE = new RetrofitManagerFactory();

    public RetrofitManagerFactory() {
        super(0);
    }

    @Override
    public final RetrofitManager invoke() {
        return new RetrofitManager(null);
    }
}
