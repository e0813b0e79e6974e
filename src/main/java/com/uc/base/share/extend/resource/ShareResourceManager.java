package com.uc.base.share.extend.resource;

/**
 * Holds the app's resource delegate for the share panel; none is set by default.
 */
public class ShareResourceManager {
    public IResourceDelegate resourceDelegate;

    public IResourceDelegate getResourceDelegate() {
        return resourceDelegate;
    }

    public void setResourceDelegate(IResourceDelegate delegate) {
        this.resourceDelegate = delegate;
    }

    public static final class Holder {
        public static final ShareResourceManager instance = new ShareResourceManager();
    }
}
