/*
 * Receives a fetch's result: onError for failures, onResponse for responses.
 */
package app.net.http;

import net.http.model.HttpResponse;

public interface FetchCallback {

    void onError(FetchError fetchError);

    void onResponse(HttpResponse httpResponse);
}
