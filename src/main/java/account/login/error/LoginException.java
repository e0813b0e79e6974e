/*
 * Checked exception carrying a numeric code that the login observers pass on as the error code.
 */
package account.login.error;

public final class LoginException extends Exception {
    public final long exceptionCode;

    public LoginException(long code) {
        exceptionCode = code;
    }

    public final long getExceptionCode() {
        return exceptionCode;
    }
}
