/*
 * Carries optional values that AttrTracker.init hands to applyOptionalData when the caller passes
 * a non-null instance.
 */
package com.alvoro.attr.sdk.logic.bean;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class OptionalData {
    @Keep
    public String mac;
    @Keep
    public String imei;
    @Keep
    public String appSubVersion;
    @Keep
    public String staticPub;
    @Keep
    public String staticSubpub;
    @Keep
    public int staticPid;
    @Keep
    public Map<String, Object> extMap;
}
