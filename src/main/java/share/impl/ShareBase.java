/*
 * Holds the ShareFilter for subclasses: IntentShare checks it before sending, and DialogShare
 * passes it to item taps.
 */
package share.impl;

import app.share.ShareFilter;

import com.uc.base.share.IShare;

public abstract class ShareBase implements IShare {

    public ShareFilter shareInterceptor;

    @Override
    public void setShareInterceptor(ShareFilter filter) {
        this.shareInterceptor = filter;
    }
}
