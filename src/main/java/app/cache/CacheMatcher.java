/*
 * Decides whether a URL, together with its request headers, satisfies a matching rule.
 */
package app.cache;

import java.util.Map;

public interface CacheMatcher {

    boolean matches(String url, Map<String, String> headers);

}
