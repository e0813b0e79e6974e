package app.util;

/**
 * The host and path of a request, as CachePolicy.isWhitelisted matches them.
 */
public class RequestUrl {
    public String host;
    public String path;
}
