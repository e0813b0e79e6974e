/*
 * Holds the four credential and identity strings for the agoo push channel and carries them
 * between processes as a Parcelable. Callers get a Builder from newBuilder, fill it through its
 * chained setters, which hand off to the static setters below, and take the result with create.
 * writeToParcel and the Parcel constructor must keep one field order (appkey, secret, ttid,
 * uniqueId), or values read back into the wrong fields.
 */
package cn.uc.com.pushchannel.agoo;

import android.os.Parcelable;

import agoo.channel.AgooParamsCreator;

public class AgooParams implements Parcelable {

    public String mAppkey;
    public String mAppSecret;
    public String ttid;
    public String uniqueId;

    public AgooParams() {
    }

    /**
     * Reads the strings in the same order writeToParcel writes them, and a null written by
     * writeString reads back as null.
     */
    public AgooParams(android.os.Parcel parcel) {
        this.mAppkey = parcel.readString();
        this.mAppSecret = parcel.readString();
        this.ttid = parcel.readString();
        this.uniqueId = parcel.readString();
    }

    public static String getAppkey(AgooParams params) {
        return params.mAppkey;
    }

    /**
     * The static setters return the value they assign, and the Builder ignores that result.
     */
    public static String setAppkey(AgooParams params, String appkey) {
        return params.mAppkey = appkey;
    }

    public static String getTtid(AgooParams params) {
        return params.ttid;
    }

    public static String setAppSecret(AgooParams params, String appSecret) {
        return params.mAppSecret = appSecret;
    }

    public static String getUniqueId(AgooParams params) {
        return params.uniqueId;
    }

    public static String setTtid(AgooParams params, String ttid) {
        return params.ttid = ttid;
    }

    public static String setUniqueId(AgooParams params, String uniqueId) {
        return params.uniqueId = uniqueId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getAppkey() {
        return mAppkey;
    }

    public String getTtid() {
        return ttid;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(mAppkey);
        dest.writeString(mAppSecret);
        dest.writeString(ttid);
        dest.writeString(uniqueId);
    }

    public static final android.os.Parcelable.Creator<AgooParams> CREATOR = new AgooParamsCreator();

    /**
     * Wraps one AgooParams made when the builder is built, and create hands back that same
     * instance without a copy, so a setter called on the builder after create still changes the
     * object already returned.
     */
    public static class Builder {
        public AgooParams params;

        /**
         * The creator argument is ignored, and newBuilder passes null for it.
         */
        public Builder (AgooParamsCreator creator) {
            params = new AgooParams();
        }

        public Builder setAppkey(String appkey) {
            AgooParams.setAppkey(params, appkey);
            return this;
        }

        public Builder setAppSecret(String appSecret) {
            AgooParams.setAppSecret(params, appSecret);
            return this;
        }

        /** The app tag is the alias the device is bound under (uniqueId). */
        public Builder setAppTag(String appTag) {
            AgooParams.setUniqueId(params, appTag);
            return this;
        }

        public Builder setAppTtid(String ttid) {
            AgooParams.setTtid(params, ttid);
            return this;
        }

        public String getAppkey() {
            return params.getAppkey();
        }

        public String getAppSecret() {
            return params.getAppSecret();
        }

        public String getAppTag() {
            return params.getUniqueId();
        }

        public AgooParams create() {
            return params;
        }
    }

    public static Builder newBuilder() {
        return new Builder(null);
    }

    @Override
    public String toString() {
        // Builds a line such as "[mAppkey:k, mAppSecret:s, mTTID:t, mUniqueID:u]", and a null
        // field prints as "null".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("mAppkey:");
        sb.append(this.mAppkey);
        sb.append(", ");
        sb.append("mAppSecret:");
        sb.append(this.mAppSecret);
        sb.append(", ");
        sb.append("mTTID:");
        sb.append(this.ttid);
        sb.append(", ");
        sb.append("mUniqueID:");
        sb.append(this.uniqueId);
        sb.append("]");
        return sb.toString();
    }
}
