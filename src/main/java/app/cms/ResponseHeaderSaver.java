/*
 * Runs on each response inside toResources, before flattening, and stores two of its fields in
 * DynamicConfig. ab_id is read back by getAbId. The ETag is sent by fetchRemote with the next
 * request and overwritten by clearETag.
 */
package app.cms;

import com.uc.framework.cms.CmsProtocolResponse;
import com.uc.sdk.ulog.LogInternal;

import app.config2.DynamicConfig;

import io.reactivex.functions.Consumer;

public class ResponseHeaderSaver implements Consumer<CmsProtocolResponse> {
    @Override
    public void accept(CmsProtocolResponse cmsProtocolResponse) {
        LogInternal.d("CMSManager", "accept response doOnNext.", null);
        // A null response, or a null field of it, leaves the stored values untouched.
        if (cmsProtocolResponse != null) {
            String abId = cmsProtocolResponse.ab_id;
            if (abId != null) {
                DynamicConfig.Companion.set("CADB67585C6D88B7448BD288B5F8D097", abId);
            }
            String etag = cmsProtocolResponse.ETag;
            if (etag != null) {
                DynamicConfig.Companion.set("93AF85FF48F2E48B2281C4CCAA6468CA", etag);
            }
        }
    }
}
