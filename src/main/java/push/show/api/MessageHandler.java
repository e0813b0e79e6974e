/*
 * A message parser that can also deliver a parsed push message onward.
 */
package push.show.api;

import push.message.PushMessage;

public interface MessageHandler extends MessageParser {
    void deliver(PushMessage pushMessage);
}
