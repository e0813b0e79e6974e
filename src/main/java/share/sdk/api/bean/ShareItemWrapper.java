/*
 * Holds a fixed query item plus a target info field that the constructor leaves null for later
 * assignment.
 */
package share.sdk.api.bean;

import com.uc.base.share.bean.QueryShareItem;

import app.share.panel.ShareTargetInfo;

/**
 * 目标信息封装类
 */
public class ShareItemWrapper {

    public final QueryShareItem  queryItem;

    public ShareTargetInfo itemInfo;

    public ShareItemWrapper(QueryShareItem item) {
        queryItem = item;
    }
}
