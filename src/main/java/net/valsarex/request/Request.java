package net.valsarex.request;

import java.util.HashMap;
import java.util.Map;

/**
 * One request as the interceptors see it: its sequence number, its URL and its header fields.
 */
public class Request {
    public String seq;
    public String url;
    private final Map<String, String> headers = new HashMap<>();

    public Map<String, String> getHeaders() {
        return headers;
    }
}
