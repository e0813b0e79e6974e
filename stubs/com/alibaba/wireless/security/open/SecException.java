/*
 * Stand-in for the vendor security SDK (not served by any registry): the error that its calls
 * raise, with the SDK's numeric error code.
 */
package com.alibaba.wireless.security.open;

public class SecException extends Exception {
    private final int errorCode;

    public SecException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
