/*
 * Holds one CMS data entry: a typed list of items together with string tags that identify the
 * entry.
 */
package com.uc.framework.cms;

import com.uc.base.annotation.KeepNotProguard;

import java.util.List;

@KeepNotProguard
public class CmsDataItem<T> {
    public List<T> items;

    /**
     * CMS事件
     */
    public String cms_evt;

    public String data_id;

    public String data_type;

    public String app_key;
}
