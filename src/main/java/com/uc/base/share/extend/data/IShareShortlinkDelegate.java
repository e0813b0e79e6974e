package com.uc.base.share.extend.data;

import com.uc.base.share.bean.ShareEntity;

import share.link.OnFileReadyListener;

/**
 * Turns the url of an entity into a short link; the listener gets the short link, or null to keep
 * the long one.
 */
public interface IShareShortlinkDelegate {
    void onGenerateShortLink(ShareEntity shareEntity, OnFileReadyListener listener);
}
