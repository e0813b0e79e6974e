/*
 * Zero-argument function that builds a new ErrorMessageResolver each time it is invoked;
 * LoginRepository passes the shared INSTANCE to lazy, so the resolver is created on first use.
 */
package app.usercenter.login.model;

import app.feed.usercenter.ErrorMessageResolver;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ErrorHandlerProvider extends Lambda<ErrorMessageResolver> implements Function0<ErrorMessageResolver> {

    public static final ErrorHandlerProvider INSTANCE = new ErrorHandlerProvider();

    public ErrorHandlerProvider() {
        // Arity 0 matches the Function0 interface.
        super(0);
    }

    @Override
    public final ErrorMessageResolver invoke() {
        return new ErrorMessageResolver();
    }
}
