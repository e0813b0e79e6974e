package push.channel.dispatch;

import android.os.Bundle;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import cn.uc.com.pushchannel.core.ChannelMessage;
import push.channel.base.callback.EventListener;
import push.channel.base.callback.MessageListener;
import push.channel.monitor.ResidentProcess;

/**
 * Hub of the push channels: holds the listener that takes each channel message, the event
 * listener, and starts (6525) or refreshes (6526) the channels in the resident process.
 */
public class ChannelDispatcher {
    public static final ChannelDispatcher sInstance = new ChannelDispatcher();
    public static final ChannelDispatcher instance = sInstance;

    public final ChannelDispatcher mDispatcher = this;
    public MessageListener messageListener;
    public EventListener eventListener;
    public AliveSender aliveSender;

    /**
     * Hands a message that a channel received to the message listener; dropped while none is set.
     */
    public void dispatchRemoteMsg(ChannelMessage message) {
        MessageListener listener = messageListener;
        if (listener != null) {
            listener.onMessage(message);
        }
    }

    public static void init(Bundle param) {
        send((short) 6525, param);
    }

    public static void dispatch(Bundle param) {
        send((short) 6526, param);
    }

    private static void send(short id, Bundle param) {
        Message2 message = Message2.obtainBusinessMessage(id, null, ResidentProcess.getDescriptor());
        message.getContent().putParcelable("param", param);
        ProcessClient.getInstance().sendMessage(message);
    }
}
