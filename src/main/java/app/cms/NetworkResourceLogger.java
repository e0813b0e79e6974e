/*
 * Logs each resource flattened from the remote response, after it has been emitted downstream.
 */
package app.cms;

import com.uc.sdk.ulog.LogInternal;

import io.reactivex.functions.Consumer;

public class NetworkResourceLogger implements Consumer<CmsResource> {
    @Override
    public void accept(CmsResource cmsResource) {
        LogInternal.d("CMSManager", "accept() networkResource: cmsResource = [" + cmsResource + "]", null);
    }
}
