package app.request.interceptor;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The interceptors that every request passes, in the order they were added.
 */
public class InterceptorManager {
    public static final CopyOnWriteArrayList<Interceptor> interceptors = new CopyOnWriteArrayList<>();

    public static void addInterceptor(Interceptor interceptor) {
        if (interceptor != null && !interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }
}
