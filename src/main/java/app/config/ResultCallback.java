/*
 * Callback that receives a session, a result code and error details.
 */
package app.config;

import net.valsarex.Session;

public interface ResultCallback {
    void onResult(Session session, int code, ErrorInfo errorInfo);
}
