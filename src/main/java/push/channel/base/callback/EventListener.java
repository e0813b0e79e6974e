/*
 * Receives a named event together with its string key-value attributes.
 */
package push.channel.base.callback;

import java.util.Map;

public interface EventListener {
    void onEvent(String event, Map<String, String> map);
}
