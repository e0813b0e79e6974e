/*
 * Holds one push message's identifiers, timing, command and display data, and derives the
 * notification ID to show it under. getLocalCompactMsgId picks an identifier,
 * getDefaultNotificationID hashes it or falls back to the receive time, and getNotificationID
 * starts from that default and, when a positive limit is configured, replaces it with a cached or
 * rotating ID. Both IDs are computed on the first call and stored in fields guarded by the two
 * init flags, so later changes to the identifier fields do not alter them. The show handlers read
 * timing keys such as show_time and show_end_time from mNotificationData.
 */
package push.message;

import android.content.Context;
import android.text.TextUtils;

import app.util.CommonUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 封装push消息格式
 */
public class PushMessage implements Serializable {
    public static String TAG = "ups-push_show";
    public String mTbMsgId;
    public String mMsgId;
    public String mBusinessName;
    public String mBusinessType;
    public String mItemId;
    public String mPushMsgId;
    public long   mRecvTime;
    public String mCmd;
    public int    mCmdExpiredTime;
    public String mData;
    public String mStatsData;
    /**
     * Starts as an empty map, so isForceShow and the show handlers can call get on it without a
     * null check.
     */
    public HashMap<String, String> mNotificationData = new HashMap();
    public HashMap<String, String> mServerInfo;
    public String   mOriginBody;
    public int    mDefaultNotificationID;
    public int    mNotificationID;
    /**
     * Set once mNotificationID is computed; while true, getNotificationID returns the stored value
     * unchanged.
     */
    public boolean mHasInitNtfID = false;
    public boolean mHasInitDefaultNtfID = false;
    public String mPushChannel;
    public int mShowEvent;
    public int mDelayExecRange;
    public boolean mIsDefaultIcon = false;  //使用默认图标
    public boolean mWillRedisplay = false;
    public int mPriority = 0;
    public PushMessage() {
    }
    public int getNotificationID(Context context) {
        if (!mHasInitNtfID) {
            mNotificationID = getDefaultNotificationID();
            // 通过配置决定数量上限，如果为正，则进行相应处理。
            int ntfLimit = PushPrefs.Holder.mInstance.
                    prefs.getInt("push_ntf_limit", 0);
            CommonUtils.logDebug(TAG, "getNotificaitonId, ntfLimit=" + ntfLimit);
            // With a limit of 0 or less, the hash-based default ID is kept.
            if (ntfLimit > 0) {
                String key = getLocalCompactMsgId();
                String pushCacheDir = PushPrefs.getCacheDir(context);
                String cacheID = PushPrefs.getIdCache(pushCacheDir, key);

                /*
                    如果cache中保存的id已经存在，说明已经生成了id，可以直接获取使用。
                */
                if (app.packages.CommonUtils.isNotEmpty(cacheID)) {
                    mNotificationID = CommonUtils.parseIntOrZero(cacheID);
                } else {
                    // 否则按计数在上限内循环分配ID，并递增计数
                    String ntfCountKey = "push_ntf_count";
                    int ntfCount = PushPrefs.getKeyValueStore(context).getInt(ntfCountKey, 0);

                    // IDs cycle from 1030 to 1030 + limit - 1. For example, limit 3 and stored
                    // count 4 give 4 % 3 + 1030 = 1031, and the count becomes 5, so a later
                    // message reuses an earlier ID once the count passes the limit.
                    mNotificationID = (ntfCount % ntfLimit) + 1030;
                    PushPrefs.putIntValue(context, ntfCountKey, ntfCount + 1);
                }//if
            }//if
            mHasInitNtfID = true;
        }//if
        CommonUtils.logDebug(TAG, "getNotificaitonId, ntfID=" + mNotificationID);
        return mNotificationID;
    }
    public int getDefaultNotificationID() {
        if (!mHasInitDefaultNtfID) {
            int ntfId = -1;
            String idStr = getLocalCompactMsgId();
            if (!TextUtils.isEmpty(idStr)) {
                ntfId = idStr.hashCode();
                ntfId =  Math.abs(ntfId);
            } else {
                // With no identifier, the receive time is used; the cast keeps only its low 32
                // bits.
                ntfId = (int) mRecvTime;
            }
            mDefaultNotificationID = ntfId;
            mHasInitDefaultNtfID = true;
        }
        return mDefaultNotificationID;
    }
    public String getLocalCompactMsgId() {
        String idStr;
        // Preference order is mPushMsgId, then mMsgId, then mItemId, so the result is empty only
        // when all three are empty.
        if (TextUtils.isEmpty(mPushMsgId)) {
            idStr = mMsgId;
        } else {
            idStr = mPushMsgId;
        }
        if (TextUtils.isEmpty(idStr)) {
            idStr = mItemId;
        }
        return idStr;
    }
    public boolean isForceShow() {
        String value = mNotificationData.get("forceShow");
        int    showInt = CommonUtils.parseIntOr(value, 0);
        // Only a parsed value of exactly 1 forces display; the parse falls back to 0.
        return showInt == 1 ? true : false;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("PushMsg [mMsgId=")
            .append(mMsgId).append(",mCmd=").append(mCmd).append(", mBusinessType=")
                .append(mBusinessType)
                .append(", mDelayExecRange=").append(mDelayExecRange)
                .append(", mRecvTime=").append(mRecvTime).append(", mData=")
                .append(mData).append(", mStatsData=").append(mStatsData).append(", mNotificationData=")
                .append(mNotificationData).append("]");
        return buffer.toString();
    }
}//end
