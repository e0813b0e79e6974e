/*
 * Forwards each received push message to the collapsed process over IPC as business message 1003.
 * The message id, task id, body and channel name are copied into the content under the keys id,
 * task_id, body and channel.
 */
package push.channel.shell;

import cn.uc.com.pushchannel.core.ChannelMessage;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.process.collapsed.CollapsedProcess;

import push.channel.base.callback.MessageListener;

public final class ChannelMessageHandler implements MessageListener{

    @Override
    public void onMessage(ChannelMessage aChannelMessage) {
        // forwards the received push message to the collapsed process
        Message2 msg = Message2.obtainBusinessMessage((short) 1003,null,
                CollapsedProcess.getDescriptor());
        msg.getContent().putString("id",aChannelMessage.getTbMsgId());
        msg.getContent().putString("task_id",aChannelMessage.getTaskId());
        msg.getContent().putString("body",aChannelMessage.getMsgBody());
        msg.getContent().putString("channel",aChannelMessage.getChannelName());
        // Goes through the shared ProcessClient that PushClient.initialize sets up.
        ProcessClient.getInstance().sendMessage(msg);
    }
}
