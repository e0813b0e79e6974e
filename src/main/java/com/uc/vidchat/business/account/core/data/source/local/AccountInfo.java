/*
 * Account record, mapped to and from JSON by Gson with each key fixed by @SerializedName. Besides
 * plain getters and setters, it derives login, visitor and gender answers from the status,
 * visitorFlag and gender fields, and can copy itself through clone. The extras field is kept out
 * of serialization and carries whatever object a caller attaches.
 */
package com.uc.vidchat.business.account.core.data.source.local;

import com.uc.base.annotation.KeepNotProguard;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Implementing Cloneable is what lets Object.clone inside clone succeed instead of throwing
 * CloneNotSupportedException.
 */
@KeepNotProguard
public final class AccountInfo implements Cloneable {
    @SerializedName("age")
    public String age;
    @SerializedName("area")
    public String area;
    @SerializedName("avatarUrl")
    public String avatarUrl;
    @SerializedName("birthday")
    public String birthday;
    @SerializedName("description")
    public String description;
    @SerializedName("email")
    public String email;
    /**
     * Being transient, it is neither written nor read by Gson, so after a JSON round trip it is
     * null.
     */
    public transient Object extras;
    @SerializedName("gender")
    public String gender;
    @SerializedName("height")
    public String height;
    @SerializedName("id")
    public int id;
    @SerializedName("language")
    public String language;
    @SerializedName("loginTime")
    public long loginTime;
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("name")
    public String name;
    @SerializedName("nickName")
    public String nickName;
    @SerializedName("platformId")
    public int platformId;
    @SerializedName("platformName")
    public String platformName;
    @SerializedName("serviceTicket")
    public String serviceTicket;
    /**
     * isLogin tests it only against 0; a missing JSON key leaves it at 0, which reads as not
     * logged in.
     */
    @SerializedName("status")
    public int status;
    @SerializedName("ucid")
    public String ucid;
    @SerializedName("userId")
    public String userId;
    /**
     * isVisitor treats only the value 1 as a visitor; 0, 2 or any other value is not.
     */
    @SerializedName("visitorFlag")
    public int visitorFlag;
    @SerializedName("weight")
    public String weight;

    /**
     * Shallow copy: each field is copied as a value or a reference, so the copy shares the same
     * extras object, while the String fields are immutable, so sharing them cannot change either
     * object.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Throwable thrown) {
            // The Throwable is passed on as it is, without wrapping; the outer throw is never
            // reached because sneakyThrow always throws, and it only lets the method end without a
            // return.
            throw sneakyThrow(thrown);
        }
    }

    public final String getAge() {
        return this.age;
    }

    public final String getArea() {
        return this.area;
    }

    public final String getAvatarUrl() {
        return this.avatarUrl;
    }

    public final String getBirthday() {
        return this.birthday;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getEmail() {
        return this.email;
    }

    public final Object getExtras() {
        return this.extras;
    }

    public final String getGender() {
        return this.gender;
    }

    public final String getHeight() {
        return this.height;
    }

    public final int getId() {
        return this.id;
    }

    public final String getLanguage() {
        return this.language;
    }

    public final long getLoginTime() {
        return this.loginTime;
    }

    public final String getMobile() {
        return this.mobile;
    }

    public final String getName() {
        return this.name;
    }

    public final String getNickName() {
        return this.nickName;
    }

    public final int getPlatformId() {
        return this.platformId;
    }

    public final String getPlatformName() {
        return this.platformName;
    }

    public final String getServiceTicket() {
        return this.serviceTicket;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getUcid() {
        return this.ucid;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final int getVisitorFlag() {
        return this.visitorFlag;
    }

    public final String getWeight() {
        return this.weight;
    }

    /**
     * Compares case-insensitively, so "Female" and "FEMALE" give true and "male" gives false; a
     * null gender throws NullPointerException through Intrinsics.throwNpe instead of returning
     * false.
     */
    public final boolean isFemale() {
        String gender = this.gender;
        if (gender != null) {
            return StringsKt.equals("female", gender, true);
        }
        Intrinsics.throwNpe();
        throw null;
    }

    /**
     * Any nonzero status counts as logged in, negative values included.
     */
    public final boolean isLogin() {
        return this.status != 0;
    }

    /**
     * Matches the whole string, so "female" gives false here even though it contains "male"; a
     * null gender throws as in isFemale.
     */
    public final boolean isMale() {
        String gender = this.gender;
        if (gender != null) {
            return StringsKt.equals("male", gender, true);
        }
        Intrinsics.throwNpe();
        throw null;
    }

    public final boolean isVisitor() {
        return this.visitorFlag == 1;
    }

    public final void setAge(String age) {
        this.age = age;
    }

    public final void setArea(String area) {
        this.area = area;
    }

    public final void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public final void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setExtras(Object extras) {
        this.extras = extras;
    }

    public final void setGender(String gender) {
        this.gender = gender;
    }

    public final void setHeight(String height) {
        this.height = height;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public final void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public final void setPlatformName(String platformName) {
        this.platformName = platformName;
    }

    public final void setServiceTicket(String serviceTicket) {
        this.serviceTicket = serviceTicket;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setUcid(String ucid) {
        this.ucid = ucid;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setVisitorFlag(int visitorFlag) {
        this.visitorFlag = visitorFlag;
    }

    public final void setWeight(String weight) {
        this.weight = weight;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time and the original Throwable
        // reaches the caller unchanged; callers write throw sneakyThrow(e), and the declared
        // RuntimeException return value is never produced.
        throw (T) thrown;
    }
}
