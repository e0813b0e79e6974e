package push.channel.dispatch;

import java.util.Map;

import push.channel.base.callback.EventListener;

/**
 * Passes the alive and awake events of the monitors on to the dispatcher's event listener.
 */
public class AliveSender implements EventListener {
    public final ChannelDispatcher dispatcher;

    public AliveSender(ChannelDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void onEvent(String event, Map<String, String> map) {
        EventListener listener = dispatcher.eventListener;
        if (listener != null) {
            listener.onEvent(event, map);
        }
    }
}
