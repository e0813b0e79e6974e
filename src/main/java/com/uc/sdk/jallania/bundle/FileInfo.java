/*
 * Describes one file in a bundle: its path, its online URL, how runtime URLs are matched against
 * it, its encoding and MIME type, related APIs with a timeout, and headers. urlPattern is marked
 * to be skipped by fastjson serialization, so it is not written out with the other fields.
 */
package com.uc.sdk.jallania.bundle;

import core.util.RegexPattern;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;
import java.util.Map;

/**
 * FileInfo
 */
public class FileInfo {

    /**
     * URL 匹配方式：标准
     */
    public static final int MATCH_TYPE_NORMAL = 0;
    /**
     * URL 匹配方式：忽略查询参数
     */
    public static final int MATCH_TYPE_IGNORE_QUERY = 1;
    /**
     * URL 匹配方式：正则
     */
    public static final int MATCH_TYPE_REGEX = 2;

    /**
     * 文件路径
     */
    public String name;

    /**
     * 在线地址
     */
    public String url;

    /**
     * 匹配类型。判断运行时URL是否匹配的方式
     * 取值范围：MATCH_TYPE_*
     */
    public int matchType;

    /**
     * 匹配模式（不参与序列化）
     */
    @JSONField(serialize = false)
    public RegexPattern urlPattern;

    /**
     * 文件编码
     */
    public String encoding;

    /**
     * 文件类型
     */
    public String mimeType;

    /**
     * 文件对应的 API 列表。
     */
    public List<String> apiList;

    /**
     * API匹配超时时间。
     */
    public int apiTimeout;

    /**
     * 文件对应的 Header 列表
     */
    public Map<String, String> headers;

    /**
     * Prints only name, url, matchType and apiList; encoding, mimeType, headers, apiTimeout and
     * urlPattern are left out.
     */
    @Override
    public String toString() {
        return new StringBuilder("{")
                .append("name: ").append(name)
                .append(", url: ").append(url)
                .append(", matchType: ").append(matchType)
                .append(", apiList: ").append(apiList)
                .append("}").toString();
    }
}
