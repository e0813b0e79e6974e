package com.uc.base.share.extend.data;

/**
 * Delegates that the app registers to replace the share SDK's own media download and short link
 * steps. Null delegates mean the built-in ones are used.
 */
public class ShareDataProcessorManager {
    public IShareMediaDownloadDelegate mediaDownloadDelegate;
    public IShareShortlinkDelegate shortlinkDelegate;

    public IShareMediaDownloadDelegate getMediaDownloadDelegate() {
        return mediaDownloadDelegate;
    }

    public void setMediaDownloadDelegate(IShareMediaDownloadDelegate delegate) {
        this.mediaDownloadDelegate = delegate;
    }

    public IShareShortlinkDelegate getShortlinkDelegate() {
        return shortlinkDelegate;
    }

    public void setShortlinkDelegate(IShareShortlinkDelegate delegate) {
        this.shortlinkDelegate = delegate;
    }

    public static final class Holder {
        public static final ShareDataProcessorManager instance = new ShareDataProcessorManager();
    }
}
