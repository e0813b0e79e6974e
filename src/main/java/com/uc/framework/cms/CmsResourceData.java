/*
 * Wraps a CMS resource reply as a list of typed entries, with a shortcut to the first item.
 */
package com.uc.framework.cms;

import com.uc.base.annotation.KeepNotProguard;

import java.util.List;

/**
 * 本类是 CMS 资源协议的返回数据结构
 */
@KeepNotProguard
public class CmsResourceData<T> {

    public List<CmsDataItem<T>> data;

    @SuppressWarnings("unchecked")
    public T getFirstItem() {
        // Returns null when data is null, data is empty, or the first entry's items list is null
        // or empty; for example data=[{items:[]}] yields null.
        if (data != null) {
            CmsDataItem cmsDataItem;
            if (data.size() > 0) {
                cmsDataItem = data.get(0);
                List<T> dataItems = cmsDataItem.items;
                if (dataItems != null && dataItems.size() > 0) {
                    return dataItems.get(0);
                }
            }
        }
        return null;
    }
}
