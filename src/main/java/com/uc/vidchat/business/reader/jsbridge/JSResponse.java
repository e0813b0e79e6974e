/*
 * Carries the reply to one JavaScript bridge request: a success flag, an optional error code and
 * message, and JSON data. The request field is transient, so Gson leaves it out when serializing.
 */
package com.uc.vidchat.business.reader.jsbridge;

import com.uc.base.annotation.KeepNotProguard;

import jsbridge.dispatch.JsRequest;
import com.google.gson.JsonElement;

@KeepNotProguard
public class JSResponse {
    public boolean success;
    public String errorCode = null;
    public String errorMessage = null;
    public JsonElement data = null;
    public transient JsRequest request;

    public JSResponse(JsRequest request) {
        this.request = request;
    }
}
