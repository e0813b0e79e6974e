package net.talletra.api;

import app.net.response.StreamResult;

/**
 * Told when the response body stream is ready to read.
 */
public interface StatusListener {
    void onStreamReady(StreamResult from, Object extra);
}
