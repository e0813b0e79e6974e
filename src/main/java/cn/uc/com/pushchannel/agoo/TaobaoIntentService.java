/*
 * Receives agoo push messages as intents and copies the body, id and task_id extras into a
 * ChannelMessage tagged with the channel name "agoo". It then passes the message to the shared
 * ChannelDispatcher to deliver it. The lifecycle overrides only log, together with the current
 * process name.
 */
package cn.uc.com.pushchannel.agoo;

import android.util.Log;

import support.prefs.AppMonitor;

import cn.uc.com.pushchannel.core.ChannelMessage;

import push.channel.dispatch.ChannelDispatcher;

public class TaobaoIntentService extends com.taobao.agoo.TaobaoBaseIntentService {
    /**
     * receive push message
     */
    @Override
    public void onMessage(android.content.Context context, android.content.Intent intent) {
        // A missing extra gives null, and the message is still built and dispatched, because
        // create checks only the channel name.
        String msgBody = intent.getStringExtra("body");

        String msgId = intent.getStringExtra("id");
        String taskId = intent.getStringExtra("task_id");

        // The name "agoo" must be non-empty, since create passes it to requireNonEmpty.
        ChannelMessage.Builder builder = ChannelMessage.createBuilder("agoo");
        ChannelMessage.setTbMsgId(builder.message, msgId);
        ChannelMessage.setTaskId(builder.message, taskId);
        ChannelMessage.setMsgBody(builder.message, msgBody);
        ChannelMessage channelMessage = builder.create();

        // 分发消息
        ChannelDispatcher.sInstance.mDispatcher.dispatchRemoteMsg(channelMessage);

        Log.i("channel_agoo", "push, TaobaoIntentService:onMessage");
    }

    public TaobaoIntentService() {
        Log.i("channel_agoo", "push, TaobaoIntentService:constructor, processName:" + AppMonitor.getProcessName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("channel_agoo", "push, TaobaoIntentService:onCreate, processName:" + AppMonitor.getProcessName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("channel_agoo", "push, TaobaoIntentService:onDestroy, processName:" + AppMonitor.getProcessName());
    }
}
