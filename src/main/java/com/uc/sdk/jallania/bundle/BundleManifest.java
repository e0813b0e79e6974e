/*
 * Describes a bundle as listed in its manifest: the shared metadata plus its domains and its file
 * list, held as lists, unlike the set and map in BundleInfo.
 */
package com.uc.sdk.jallania.bundle;

import java.util.List;

public class BundleManifest extends BundleMeta {

    /**
     * Bundle 对应的域名
     */
    public List<String> domains;

    /**
     * Bundle 中包含的文件清单列表
     */
    public List<FileInfo> res;

    /**
     * Of the inherited metadata, only module and version are printed.
     */
    @Override
    public String toString() {
        return new StringBuilder("BundleManifest{")
                .append("module: ").append(module)
                .append(", version: ").append(version)
                .append(", domains: ").append(domains)
                .append(", res: ").append(res)
                .append("}").toString();
    }
}
