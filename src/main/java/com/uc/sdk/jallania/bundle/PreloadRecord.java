package com.uc.sdk.jallania.bundle;

import java.util.Map;

/**
 * PreloadRecord
 */
public class PreloadRecord {

    /**
     * 预加载文件的url
     */
    public String url;

    /**
     * 预加载文件的referer
     */
    public String referer;

    /**
     * 超时时间
     */
    public int timeout;

    /**
     * 请求头
     */
    public Map<String, String> requestHeaders;

    /**
     * 预加载结果
     */
    public ResponseRecord responseRecord;
}
