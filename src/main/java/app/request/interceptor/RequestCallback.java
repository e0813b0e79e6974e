package app.request.interceptor;

/**
 * The callback of one request as it passes the interceptors; CallbackWrapper is the one the
 * request task starts with.
 */
public interface RequestCallback {
}
