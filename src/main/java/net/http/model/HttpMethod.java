package net.http.model;

/**
 * Request method of an HttpRequest; ApiClient sends POST for POST and GET for anything else.
 */
public enum HttpMethod {
    GET,
    POST
}
