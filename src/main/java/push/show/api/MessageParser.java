/*
 * Turns a JSON object into a push message, or into whatever the implementation returns.
 */
package push.show.api;

import org.json.JSONObject;

import push.message.PushMessage;

public interface MessageParser {
    PushMessage parse(JSONObject jsonObj);
}
