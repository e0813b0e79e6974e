/*
 * Logs a failed remote fetch without handling it. HTTP 304 is reported as not modified, other HTTP
 * errors log their message, and anything else logs a generic line and prints the stack trace.
 */
package app.cms;

import com.uc.sdk.ulog.LogInternal;

import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

public class NetworkErrorHandler implements Consumer<Throwable> {
    @Override
    public void accept(Throwable throwable) {
        if (throwable instanceof HttpException) {
            HttpException e = (HttpException) throwable;
            String message = e.code() == 304 ? "resource not modified." + e.getMessage() : e.message();
            LogInternal.i("CMSManager", message, null);
        } else {
            LogInternal.i("CMSManager", "Network parse exception.", null);
            throwable.printStackTrace();
        }
    }
}
