/*
 * Supplies the key code (11300 for release, 11301 otherwise) and the auth code.
 */
package app.security2;

public final class SecureConfig {
    public static final short selectKeyCode(boolean isRelease) {
        return isRelease ? (short)11300 : (short)11301;
    }

    public static final String getAuthCode() {

        return "";
    }
}
