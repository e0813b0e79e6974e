/*
 * Logs once for each remote response as it arrives, before headers are saved or resources
 * flattened.
 */
package app.cms;

import com.uc.framework.cms.CmsProtocolResponse;
import com.uc.sdk.ulog.LogInternal;

import io.reactivex.functions.Consumer;

public class NetworkResponseLogger implements Consumer<CmsProtocolResponse> {
    @Override
    public void accept(CmsProtocolResponse cmsProtocolResponse) {
        LogInternal.i("CMSManager", "load network resource.", null);
    }
}
