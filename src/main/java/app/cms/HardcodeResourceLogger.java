/*
 * Logs each resource taken from load's JSON string, after it has been emitted downstream.
 */
package app.cms;

import com.uc.sdk.ulog.LogInternal;

import io.reactivex.functions.Consumer;

public class HardcodeResourceLogger implements Consumer<CmsResource> {
    @Override
    public void accept(CmsResource cmsResource) {
        LogInternal.d("CMSManager", "accept() hardcodeResource: cmsResource = [" + cmsResource + "]", null);
    }
}
