package app.request.interceptor;

/**
 * Sees a request before it is sent; the chain hands it on to the next interceptor.
 */
public interface Interceptor {

    void intercept(Chain chain);

    interface Chain {
    }
}
