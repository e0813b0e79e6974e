/*
 * Generic Gson envelope for a login response: a numeric code, a message, an id and a payload of
 * type T; because T is erased at run time, Gson needs the full generic type from the caller to
 * build data as anything but a map.
 */
package com.uc.vidchat.business.account.core.data.entity;

import com.uc.base.annotation.KeepNotProguard;

import com.google.gson.annotations.SerializedName;

@KeepNotProguard
public final class UCLoginResult<T> {

    @SerializedName("code")
    public long code;

    @SerializedName("data")
    public T data;

    @SerializedName("id")
    public String id;

    @SerializedName("msg")
    public String msg;

    public final long getCode() {
        return code;
    }

    public final T getData() {
        return data;
    }

    public final String getId() {
        return id;
    }

    public final String getMsg() {
        return msg;
    }

    /**
     * Success is any code from 20000 to 20099 inclusive: 20000 and 20099 pass, 20100 fails, and a
     * missing code stays 0 and fails.
     */
    public final boolean isSuccess() {
        return 20000 <= code && 20099 >= code;
    }

    public final void setCode(long code) {
        this.code = code;
    }

    public final void setData(T data) {
        this.data = data;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }
}
