/*
 * Logs each resource read from the cache directory, after it has been emitted downstream.
 */
package app.cms;

import com.uc.sdk.ulog.LogInternal;

import io.reactivex.functions.Consumer;

public class LocalResourceLogger implements Consumer<CmsResource> {
    @Override
    public void accept(CmsResource cmsResource) {
        LogInternal.d("CMSManager", "accept() loadLocalResource: cmsResource = [" + cmsResource + "]", null);
    }
}
