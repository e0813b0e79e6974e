/*
 * Holds the metadata shared by bundle descriptions: module name, version, download address, MD5
 * checksum, cache mode and rank. Subclasses such as BundleInfo reuse the copy constructor to carry
 * these fields over, and the CACHE_TYPE_* and RANK_* constants give the named values for cacheType
 * and rank.
 */
package com.uc.sdk.jallania.bundle;

/**
 * BundleMeta
 */
public class BundleMeta {
    /**
     * Bundle 缓存方式：禁止缓存
     */
    public static final int CACHE_TYPE_DISABLED = -1;
    /**
     * Bundle 缓存方式：自动缓存
     */
    public static final int CACHE_TYPE_AUTO = 0;
    /**
     * Bundle 缓存方式：内存缓存
     */
    public static final int CACHE_TYPE_IN_MEMORY = 1;


    /**
     * Bundle 优先级：正常
     */
    public static final int RANK_NORMAL = 0;

    /**
     * Bundle 优先级：最高
     */
    public static final int RANK_HIGHEST = 5;


    /**
     * 模块名称
     */
    public String module;

    /**
     * 模块版本
     */
    public String version;

    /**
     * 下载地址
     */
    public String downloadUrl;

    /**
     * md5校验码
     */
    public String md5;

    /**
     * 缓存方式。
     * 取值范围：CACHE_TYPE_*
     */
    public int cacheType;

    /**
     * Bundle 优先级。
     * 取值范围：RANK_*
     */
    public int rank;

    /**
     * A fresh instance has cacheType 0 and rank 0, which equal CACHE_TYPE_AUTO and RANK_NORMAL.
     */
    public BundleMeta() {

    }

    /**
     * Copies all six instance fields. A null source leaves strings null and cacheType and rank at
     * 0, the values of CACHE_TYPE_AUTO and RANK_NORMAL.
     */
    public BundleMeta(BundleMeta old) {
        if (old == null) {
            return;
        }
        this.module = old.module;
        this.version = old.version;
        this.downloadUrl = old.downloadUrl;
        this.md5 = old.md5;
        this.cacheType = old.cacheType;
        this.rank = old.rank;
    }

    @Override
    public String toString() {
        return new StringBuilder("BundleMeta{")
                .append("module: ").append(module)
                .append(", version: ").append(version)
                .append(", downloadUrl: ").append(downloadUrl)
                .append(", md5: ").append(md5)
                .append(", cacheType: ").append(cacheType)
                .append(", rank: ").append(rank)
                .append("}").toString();
    }
}
