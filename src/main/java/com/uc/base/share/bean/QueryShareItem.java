/*
 * Describes one entry in a share panel: an app target, identified by package, class, label and
 * icon, or a special item chosen by mItemType.
 */
package com.uc.base.share.bean;

import android.graphics.drawable.Drawable;

public class QueryShareItem {
    public String mPackageName;
    public String mClassName;
    public String mLabel;
    public int mIconRes;
    public Drawable mIcon;
    @ItemType
    public int mItemType = ItemType.App;

    /**
     * Item kinds; mItemType defaults to App. copyLink is kept as an alias with the same value as
     * CopyLink.
     */
    public @interface ItemType {
        int App = 0;
        int More = 1;
        int CopyLink = 2;
        int CustomItem = 3;
        int LineBreak = 4;
        @Deprecated
        int copyLink = CopyLink;
    }

    public QueryShareItem() {
    }

    public QueryShareItem(String packageName, String className, String label, Drawable icon) {
        mPackageName = packageName;
        mClassName = className;
        mLabel = label;
        mIcon = icon;
    }
}
