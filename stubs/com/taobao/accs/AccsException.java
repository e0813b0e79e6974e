package com.taobao.accs;

/**
 * Stand-in for the vendor push SDK (not served): no push server is reached; state stays in this process.
 * The checked error of the client's set-up and registration calls.
 */
public class AccsException extends Exception {
    public AccsException(String message) {
        super(message);
    }
}
