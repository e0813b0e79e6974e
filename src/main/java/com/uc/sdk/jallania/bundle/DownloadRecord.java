/*
 * Links a download task id to the bundle metadata being fetched and to the file name and path it
 * is saved under.
 */
package com.uc.sdk.jallania.bundle;

/**
 * DownloadRecord
 */
public class DownloadRecord {

    public int taskId;

    /**
     * 下载模块的信息
     */
    public BundleMeta bundleMeta;

    /**
     * 文件在磁盘保存的名字
     */
    public String fileName;

    /**
     * 文件在磁盘保存的路径
     */
    public String storagePath;
}
