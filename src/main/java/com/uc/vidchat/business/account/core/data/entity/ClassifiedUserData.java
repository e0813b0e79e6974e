/*
 * Gson model for a user record split into groups: a base profile, an account status and a list of
 * verification levels, plus top-level ucid and user_id strings. Each JSON key is fixed by
 * @SerializedName, so Java field names can differ from wire names, such as user_id to userId.
 * Nested objects are their own static classes, filled in by the same deserialization pass. Every
 * getter and setter reads or writes the public field directly, with no checks or copies.
 */
package com.uc.vidchat.business.account.core.data.entity;

import com.uc.base.annotation.KeepNotProguard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Any key missing from the JSON leaves its field null, including the three nested groups, so
 * callers must check baseInfo, status and verification before reading through them.
 */
@KeepNotProguard
public final class ClassifiedUserData {

    @SerializedName("base_info")
    public BaseInfo baseInfo;

    @SerializedName("status")
    public Status status;

    @SerializedName("ucid")
    public String ucid;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("verification")
    public Verification verification;

    public final BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public final Status getStatus() {
        return status;
    }

    public final String getUcid() {
        return ucid;
    }

    public final String getUserId() {
        return userId;
    }

    public final Verification getVerification() {
        return verification;
    }

    public final void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    public final void setStatus(Status status) {
        this.status = status;
    }

    public final void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setVerification(Verification verification) {
        this.verification = verification;
    }

    /**
     * Profile part of the record, read from the "base_info" object.
     */
    @KeepNotProguard
    public static final class BaseInfo {

        @SerializedName("avatar_url")
        public String avatarUrl;

        @SerializedName("create_time")
        public long createTime;

        @SerializedName("description")
        public String description;

        @SerializedName("gender")
        public String gender;

        @SerializedName("nickname")
        public String nickName;

        /**
         * When the key is absent or null, this primitive int stays at its default of 0, so 0
         * cannot tell a missing type from a sent 0.
         */
        @SerializedName("type")
        public int type;

        public final String getAvatarUrl() {
            return avatarUrl;
        }

        public final long getCreateTime() {
            return createTime;
        }

        public final String getDescription() {
            return description;
        }

        public final String getGender() {
            return gender;
        }

        public final String getNickName() {
            return nickName;
        }

        public final int getType() {
            return type;
        }

        public final void setAvatarUrl(String avatarUrl) {
            this.avatarUrl = avatarUrl;
        }

        public final void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public final void setDescription(String description) {
            this.description = description;
        }

        public final void setGender(String gender) {
            this.gender = gender;
        }

        public final void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public final void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Holds the JSON array under the singular key "level"; the field name is plural but the wire
     * name is not.
     */
    @KeepNotProguard
    public static final class Verification {
        @SerializedName("level")
        public List<Level> levels;

        /**
         * Returns the stored list itself, so changes made through it change this object.
         */
        public final List<Level> getLevels() {
            return this.levels;
        }

        public final void setLevels(List<Level> levels) {
            this.levels = levels;
        }
    }

    /**
     * One entry of the verification array, with a code, a text and an int type.
     */
    @KeepNotProguard
    public static final class Level {

        @SerializedName("code")
        public String code;

        @SerializedName("desc")
        public String desc;

        @SerializedName("type")
        public int type;

        public final String getCode() {
            return this.code;
        }

        public final String getDesc() {
            return this.desc;
        }

        public final int getType() {
            return this.type;
        }

        public final void setCode(String code) {
            this.code = code;
        }

        public final void setDesc(String desc) {
            this.desc = desc;
        }

        public final void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Read from the "status" object; type falls back to 0 when the key is absent, the same as
     * BaseInfo.type.
     */
    @KeepNotProguard
    public static final class Status {

        @SerializedName("desc")
        public String desc;

        @SerializedName("type")
        public int type;

        public final String getDesc() {
            return desc;
        }

        public final int getType() {
            return type;
        }

        public final void setDesc(String desc) {
            this.desc = desc;
        }

        public final void setType(int type) {
            this.type = type;
        }
    }

}
