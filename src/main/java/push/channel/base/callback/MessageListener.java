/*
 * Callback that receives ChannelMessage objects delivered by a push channel.
 */
package push.channel.base.callback;

import cn.uc.com.pushchannel.core.ChannelMessage;

public interface MessageListener {
    void onMessage(ChannelMessage message);
}
