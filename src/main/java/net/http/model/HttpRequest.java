package net.http.model;

import java.util.Map;

/**
 * One call of ApiClient: the path under the host, the query parameters (headers), the HTTP
 * header fields (params), an optional body and the class that the "data" object parses into.
 */
public class HttpRequest {
    public String mUrl;
    public HttpMethod method = HttpMethod.GET;
    public Map<String, String> headers;
    public Map<String, String> params;
    public String body;
    public Class responseClass;

    @Override
    public String toString() {
        return "HttpRequest{url=" + mUrl + ", method=" + method + ", headers=" + headers
                + ", params=" + params + "}";
    }
}
