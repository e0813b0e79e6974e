package net.talletra.api;

/**
 * Told once a request has finished, with its code, description and error body.
 */
public interface ResponseListener {
    void onResponse(NetworkInfo2 from, Object extra);
}
