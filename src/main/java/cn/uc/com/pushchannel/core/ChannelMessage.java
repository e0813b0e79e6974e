/*
 * Carries one push message between processes as a Parcelable: the source channel name, a message
 * id, a task id and a body. A producer calls createBuilder with a channel name, fills the other
 * fields through the static setters on builder.message, and calls create, which requires a
 * non-empty channel name. writeToParcel and the Parcel constructor share one field order:
 * channelName, mTbMsgId, taskId, msgBody.
 */
package cn.uc.com.pushchannel.core;

import android.os.Parcelable;

import app.util.CommonUtils;

import push.channel.base.ChannelMessageCreator;

public class ChannelMessage implements Parcelable {

    public String channelName;
    public String mTbMsgId;
    public String taskId;
    public String msgBody;

    /**
     * The creator argument is unused; the Builder calls this overload with null.
     */
    public ChannelMessage(ChannelMessageCreator creator) {
    }

    public ChannelMessage() {
    }

    public ChannelMessage(android.os.Parcel parcel) {
        this.channelName = parcel.readString();
        this.mTbMsgId = parcel.readString();
        this.taskId = parcel.readString();
        this.msgBody = parcel.readString();
    }

    public String getChannelName() {
        return channelName;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public String getTbMsgId() {
        return mTbMsgId;
    }

    public String getTaskId() {
        return taskId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(channelName);
        dest.writeString(mTbMsgId);
        dest.writeString(taskId);
        dest.writeString(msgBody);
    }

    public static final Parcelable.Creator<ChannelMessage> CREATOR = new ChannelMessageCreator();

    /**
     * create returns the very instance the builder holds, so setting fields on message after
     * create still changes the returned object.
     */
    public static class Builder {

        public ChannelMessage message;

        public Builder (String channelName, ChannelMessageCreator creator) {
            // The cast chooses this constructor over the Parcel one, because a bare null would
            // match both and fail to compile.
            message = new ChannelMessage((ChannelMessageCreator) null);
            setChannelName(message, channelName);
        }

        public ChannelMessage create() {
            // Only the channel name is checked, so the id, task id and body may stay null.
            CommonUtils.requireNonEmpty(getChannelName(message));
            return message;
        }
    }


    public static String setChannelName(ChannelMessage channelMessage, String channelName) {
        return channelMessage.channelName = channelName;
    }

    public static String getChannelName(ChannelMessage channelMessage) {
        return channelMessage.channelName;
    }

    public static String setTbMsgId(ChannelMessage channelMessage, String tbMsgId) {
        return channelMessage.mTbMsgId = tbMsgId;
    }

    public static String setTaskId(ChannelMessage channelMessage, String taskId) {
        return channelMessage.taskId = taskId;
    }

    public static String setMsgBody(ChannelMessage channelMessage, String msgBody) {
        return channelMessage.msgBody = msgBody;
    }

    public static Builder createBuilder(String channelName) {
        return new Builder(channelName, null);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Fields are joined with no separators: channel "agoo" with id "7" prints as
        // "[mChannelName:agoomTbMsgId:7mTbTaskId:...]".
        sb.append("[");
        sb.append("mChannelName:").append(this.channelName);
        sb.append("mTbMsgId:").append(this.mTbMsgId);
        sb.append("mTbTaskId:").append(this.taskId);
        sb.append("mMsgBody:").append(this.msgBody);
        sb.append("]");

        return sb.toString();
    }
}
