/*
 * Carries one IPC message between processes: a packed int id holding type, business category and
 * message number, the sender and target process descriptors, and a Bundle payload created on
 * demand. The obtain factories fill the id and both descriptors, and getType, getBusinessCategory
 * and getId unpack the id with bit masks. Receiver routing lives inside the payload, as a list of
 * receiver class names under one key and the sending receiver class under another. toBundle and
 * fromBundle flatten the message and rebuild it, so it can cross a process boundary.
 */
package app.ipc.message;

import android.os.Bundle;

import java.io.Serializable;
import java.util.ArrayList;

public class Message2 implements Serializable {
    public static final long serialVersionUID = 4877985159299173360L;

    /** 消息类型 */
    public static final int MESSAGE_TYPE_BUSINESS = 0x10000;
    /**
     * Types use bits 16 and 17 of the id, business categories use bits 18 to 31, and the message
     * number uses bits 0 to 15.
     */
    public static final int MESSAGE_TYPE_SYSTEM = 0x20000;

    public static final short MESSAGE_EMPTY = 100;

    public static final short MESSAGE_REGISTER_BROADCAST = 101;
    public static final short MESSAGE_UNREGISTER_BROADCAST = 102;

    public static final short MESSAGE_REGISTER_ALARM = 201;
    public static final short MESSAGE_UNREGISTER_ALARM = 202;

    public static final short MESSAGE_ON_RECEIVED_BROADCAST = 301;
    public static final short MESSAGE_ON_ALARM_COME = 302;

    public static final short MESSAGE_REPLY_CLOSE = 400;
    public static final short MESSAGE_BIND_DEATH_RECIPIENT = 401;

    public Message2(int id) {
        this.mId = id;
    }

    /**
     * 创建一条消息，消息ID为 type | id
     * @param type 类型及业务范围
     * @param id   消息ID
     * @return  新的消息实例
     */
    public static Message2 create(int type, short id) {
        // The short is widened to int before the OR, so the positive numbers defined above fill
        // only bits 0 to 15 and leave the type bits alone.
        return new Message2(type | id);
    }

    /**
     * 获取消息类型。
     */
    public int getType() {
        // Category bits are masked off, so a categorised business message still reports
        // MESSAGE_TYPE_BUSINESS.
        return mId & 0x30000;
    }

    /**
     * 获取业务消息的业务范围。
     * 当且仅当消息类型为 {@link #MESSAGE_TYPE_BUSINESS} 时有意义。
     */
    public int getBusinessCategory() {
        // The shift by 18 drops both the type bits and the number. Example: tag 3 and number 5
        // give id 0x10000 | 0xC0000 | 5 = 0xD0005, and 0xD0000 >>> 18 = 3.
        return (mId & 0xffff0000) >>> 18;
    }

    /**
     * 获取消息ID
     */
    public short getId() {
        return (short) (mId & 0xffff);
    }

    /**
     * 消息来源的进程信息
     */
    public ProcessDescriptor getFrom() {
        return mSrcProcess;
    }

    /**
     * 消息的发送目标进程
     */
    public ProcessDescriptor getTo() {
        return mDestProcess;
    }

    /**
     * 包含消息数据内容的容器。参见Bundle类说明。
     */
    public Bundle getContent() {
        // Reading the payload of a message that has none attaches an empty Bundle. hasFilters and
        // getServiceFilter check the field directly, so they avoid this.
        if(mContent == null) {
            mContent = new Bundle();
        }
        return mContent;
    }

    public static Message2 obtainSystemMessage(short messageId, ProcessDescriptor from, ProcessDescriptor to) {
        Message2 msg = Message2.create(Message2.MESSAGE_TYPE_SYSTEM, messageId);
        msg.mSrcProcess = from;
        msg.mDestProcess = to;
        return msg;
    }

    public static Message2 obtainBusinessMessage(short messageId, ProcessDescriptor from, ProcessDescriptor to) {
        Message2 msg = Message2.create(Message2.MESSAGE_TYPE_BUSINESS, messageId);
        msg.mSrcProcess = from;
        msg.mDestProcess = to;
        return msg;
    }

    public static Message2 obtainBusinessMessage(int businessTag, short messageId, ProcessDescriptor from, ProcessDescriptor to) {
        // Only 1 to 0x3fff is accepted, so the tag fits the 14 bits from bit 18 upward.
        // businessTag << 2 << 16 below equals businessTag << 18.
        if(!(businessTag > 0 && businessTag < 0x4000)) {
            throw new IllegalArgumentException("category的取值范围是[0x01, 0x3fff], 当前值为：" + businessTag);
        }

        Message2 msg = Message2.create(Message2.MESSAGE_TYPE_BUSINESS | (businessTag << 2 << 16), messageId);
        msg.mSrcProcess = from;
        msg.mDestProcess = to;
        return msg;
    }

    public boolean hasFilters() {
        if(mContent == null) {
            return false;
        }

        return mContent.getStringArrayList("@-@_service_filter") != null;
    }

    public ArrayList<String> getServiceFilter() {
        if(mContent == null) {
            return null;
        }

        // The loader is set before reading, so classes inside a payload that was rebuilt from
        // another process can be resolved.
        mContent.setClassLoader(Message2.class.getClassLoader());
        return mContent.getStringArrayList("@-@_service_filter");
    }

    public boolean containFilter(Class<? extends ProcessBusinessReceiver> clz) {
        if(!hasFilters()) {
            return false;
        }

        return mContent.getStringArrayList("@-@_service_filter").contains(clz.getName());
    }

    public boolean compareFilters(Message2 another) {
        // getContent creates empty payloads on both messages as a side effect. The result is false
        // whenever the other message has no list, even if this one has none either.
        ArrayList<String> a = another.getContent().getStringArrayList("@-@_service_filter");
        ArrayList<String> b = getContent().getStringArrayList("@-@_service_filter");
        return (a != null && a.equals(b));
    }

    public void putServiceFilter(Class<? extends ProcessBusinessReceiver> clz) {
        putServiceFilter(clz.getName());
    }

    public void putServiceFilter(String service) {
        if(mContent == null) {
            mContent = new Bundle();
        }

        // Each call appends one name, and no duplicate check is made.
        ArrayList<String> list = mContent.getStringArrayList("@-@_service_filter");
        if(list == null) {
            list = new ArrayList<String>();
            mContent.putStringArrayList("@-@_service_filter", list);
        }

        list.add(service);
    }

    public void putFromBusinessService(Class<? extends ProcessBusinessReceiver> clz) {
        if(mContent == null) {
            mContent = new Bundle();
        }

        mContent.putSerializable("@-@_from_service", clz);
    }

    public Class<? extends ProcessBusinessReceiver> getFromBusinessService() {
        Class<? extends ProcessBusinessReceiver> serviceName = null;
        if(mContent != null) {
            serviceName = (Class<? extends ProcessBusinessReceiver>) mContent.getSerializable("@-@_from_service");
        }

        return serviceName;
    }

    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        // The id is stored as one int and fromBundle splits it again. A null payload or descriptor
        // is stored as a null entry.
        bundle.putInt("id", mId);
        bundle.putBundle("content", mContent);
        bundle.putSerializable("from", mSrcProcess);
        bundle.putSerializable("to", mDestProcess);
        return bundle;
    }

    public static Message2 fromBundle(Bundle bundle) {
        bundle.setClassLoader(Message2.class.getClassLoader());
        int id = bundle.getInt("id");
        
        // The upper half and the low 16 bits are ORed back together in create, which restores the
        // mId written by toBundle.
        Message2 msg = Message2.create(id & 0xffff0000, (short) (id & 0xffff));
        msg.mContent = bundle.getBundle("content");
        msg.mSrcProcess = (ProcessDescriptor) bundle.getSerializable("from");
        msg.mDestProcess = (ProcessDescriptor) bundle.getSerializable("to");
        return msg;
    }

    public void setContent(Bundle bundle) {
        mContent = bundle;
    }

    /** 包含本消息数据内容的容器。参见{@link Bundle}类说明 */
    public Bundle mContent;

    /** 消息ID，通过ID可以获取其他信息。 */
    public int mId;

    /** 发送消息的源进程信息 */
    public ProcessDescriptor mSrcProcess;

    /** 发送目的进程信息 */
    public ProcessDescriptor mDestProcess;

    @Override
    public String toString() {
        return "{" +
            "   mId = " + mId +
            " (type = " + getType() +
            ", business_category = " + getBusinessCategory() +
            ", id = " + getId() +
            ")" +
            "   srcProcess = " + mSrcProcess +
            "   destProcess = " + mDestProcess +
            "   mContent = " + mContent +
            "}";
    }
}
