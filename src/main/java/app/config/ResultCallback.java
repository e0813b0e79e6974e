package app.config;

import app.Result;

/**
 * Reports a result together with a code and an ErrorInfo.
 */
public interface ResultCallback {
    void onResult(Result result, int code, ErrorInfo errorInfo);
}
