/*
 * Generic reply envelope that Gson fills from the status, msg and data keys, with each subclass
 * fixing the payload type T.
 */
package com.uc.vidchat.model.api.protocol;

import com.uc.base.annotation.KeepNotProguard;

import com.google.gson.annotations.SerializedName;

@KeepNotProguard
public class BaseResponse<T> {


    public final long RESULT_OK =  200000L;

    @SerializedName("status")
    public long status = -1;

    @SerializedName("msg")
    public String message;

    @SerializedName("data")
    public T data;


    public final T getData() {
        return data;
    }

    public final String getMessage() {
        return message;
    }

    public final long getStatus() {
        return status;
    }

    /**
     * Success means status 0 while validity means status equals RESULT_OK (200000); the two are
     * separate checks, and a status left at -1 passes neither.
     */
    public final boolean isSuccess() {
        return status == 0;
    }

    public final boolean isValid() {
        return status == RESULT_OK;
    }

    public final void setData(T data) {
        this.data = data;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final void setStatus(long status) {
        this.status = status;
    }
}
