/*
 * Holds an error code and message that describe a failed result.
 */
package app.config;

public class ErrorInfo {
    public int errorCode;
    public String message;

    public ErrorInfo(int code) {

    }

    public ErrorInfo(int code, int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
