/*
 * Holds a response for a resource. The status defaults to 200 with reason OK, and the body comes
 * as a byte array or a stream, with its type, encoding and headers, plus an error id and message.
 */
package com.uc.sdk.jallania.bundle;

import java.io.InputStream;
import java.util.Map;

/**
 * ResponseRecord
 */
public class ResponseRecord {

    /**
     * 状态码
     */
    public int statusCode = 200;

    /**
     * 状态消息
     */
    public String reasonPhrase = "OK";

    /**
     * 数据
     */
    public byte[] data;

    /**
     * 数据流
     */
    public InputStream inputStream;

    /**
     * 文件类型
     */
    public String mimeType;

    /**
     * 文件编码
     */
    public String encoding;

    /**
     * 响应头
     */
    public Map<String, String> responseHeaders;

    public int errorId;

    public String errorMsg;
}
