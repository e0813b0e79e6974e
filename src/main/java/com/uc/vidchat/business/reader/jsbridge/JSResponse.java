package com.uc.vidchat.business.reader.jsbridge;

import com.uc.base.annotation.KeepNotProguard;

import jsbridge.dispatch.JsRequest;
import f.g.d.u;

@KeepNotProguard
public class JSResponse {
    public boolean success;
    public String errorCode = null;
    public String errorMessage = null;
    public u data = null;
    /**
     * transient keeps the originating request out of the serialized response body.
     */
    public transient JsRequest request;

    public JSResponse(JsRequest request) {
        this.request = request;
    }
}
