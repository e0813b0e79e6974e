/*
 * Describes a locally stored bundle. It adds to the BundleMeta download metadata a local path, a
 * last-modified stamp, a validity flag, domains, per-resource file info, a bit set of resource
 * flags and a data version. The copy constructor duplicates an instance with fresh domain and
 * resource containers, and toString prints most fields for logging.
 */
package com.uc.sdk.jallania.bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * BundleInfo
 */
public class BundleInfo extends BundleMeta {

    /**
     * Res Flag 各种标记的组合
     */
    public static final int FLAG_HAS_IGNORE_QUERY_RES = 0x01;
    /**
     * Each flag is a separate bit so flags can be OR-ed into resFlag; for example, 0x01 | 0x04
     * gives 5, marking both ignore-query and ignore-scheme resources.
     */
    public static final int FLAG_HAS_DYNAMIC_URL_RES = 0x02;
    public static final int FLAG_HAS_IGNORE_SCHEME_RES = 0x04;

    /**
     * 兼容性版本
     */
    public static final int DATA_VER = 1;

    /**
     * Bundle 在本地的路径
     */
    public String path;

    /**
     * Bundle 上次修改的时间戳
     */
    public String lastModified;

    /**
     * Bundle 是否可用
     */
    public boolean valid;

    /**
     * Bundle 对应的域名
     */
    public Set<String> domains;

    /**
     * Bundle 中的资源列表
     */
    public Map<String, FileInfo> resMap;

    /**
     * Bundle 中用于标记资源的一些属性
     */
    public int resFlag;

    /**
     * 数据结构版本
     */
    public int dataVer;

    public BundleInfo() {

    }

    /**
     * The domain set and resource map get new containers, but the FileInfo values inside are
     * shared with the source, so changing one FileInfo affects both copies.
     */
    public BundleInfo(BundleInfo oldBundleInfo) {
        super(oldBundleInfo);
        // A null source leaves every field at its default, just as super(null) does for the
        // metadata fields.
        if (oldBundleInfo == null) {
            return;
        }
        this.dataVer = oldBundleInfo.dataVer;
        this.path = oldBundleInfo.path;
        this.lastModified = oldBundleInfo.lastModified;
        this.valid = oldBundleInfo.valid;
        this.domains = oldBundleInfo.domains != null ? new HashSet<String>(oldBundleInfo.domains) : null;
        this.resMap = oldBundleInfo.resMap != null ? new HashMap<String, FileInfo>(oldBundleInfo.resMap) : null;
        this.resFlag = oldBundleInfo.resFlag;
    }

    /**
     * lastModified and dataVer are not printed.
     */
    @Override
    public String toString() {
        return new StringBuilder("BundleInfo{")
                .append("module: ").append(module)
                .append(", version: ").append(version)
                .append(", downloadUrl: ").append(downloadUrl)
                .append(", md5: ").append(md5)
                .append(", path: ").append(path)
                .append(", cacheType: ").append(cacheType)
                .append(", valid: ").append(valid)
                .append(", rank: ").append(rank)
                .append(", domains: ").append(domains)
                .append(", resFlag: ").append(resFlag)
                .append(", resMap: ").append(resMap)
                .append("}").toString();
    }
}
