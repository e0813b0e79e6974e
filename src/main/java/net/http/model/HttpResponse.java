/*
 * A mutable holder for one reply. Each field has a plain getter and setter with no checks, and no
 * field is derived from another. toString leaves out the raw bytes and both forms of the data.
 */
package net.http.model;

import com.alibaba.fastjson.JSONObject;

/**
 * Result of ApiClient.sendRequest: the HTTP code, the "meta" code and message of the reply, its
 * raw bytes, its "data" object and that object parsed into the request's responseClass.
 */
public class HttpResponse {
    private boolean success;
    private int code;
    private String message;
    private int httpResponseCode;
    private byte[] byteData;
    private JSONObject dataJsonObject;
    /**
     * Declared as Object, so callers cast it to the class they expect.
     */
    private Object data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setHttpResponseCode(int httpResponseCode) {
        this.httpResponseCode = httpResponseCode;
    }

    public byte[] getByteData() {
        return byteData;
    }

    /**
     * Stores the caller's array itself, and getByteData hands back that same array, so a change
     * made through either reference shows in both.
     */
    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
    }

    public JSONObject getDataJsonObject() {
        return dataJsonObject;
    }

    public void setDataJsonObject(JSONObject dataJsonObject) {
        this.dataJsonObject = dataJsonObject;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "HttpResponse{success=" + success + ", code=" + code + ", message=" + message
                + ", httpResponseCode=" + httpResponseCode + "}";
    }
}
