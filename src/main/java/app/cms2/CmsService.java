/*
 * Prepares the CMS layer when this process-level receiver gets message id 100, and ignores every
 * other id. It reads the bundled default-cms.json asset into one string, picks the CMS host from
 * the build type, points the CMS manager's cache at that host and loads the bundled content. It
 * then subscribes to the common_params resource and copies each key-value pair it delivers into
 * DynamicConfig on a computation thread. Those values therefore land after onMessage returns, and
 * again on each further emission.
 */
package app.cms2;

import android.content.Context;

import com.uc.framework.cms.CmsResourceData;
import com.uc.sdk.ulog.LogInternal;
import com.uc.vidchat.model.api.ServiceHost;

import app.cms.CmsManager;
import app.cms.CmsResource;
import app.config2.DynamicConfig;
import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessManagerBase;
import app.packages.CommonUtils;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * 负责处理 与CMS 相关业务. 主要处理 初始化, CommonParams.
 */
public class CmsService extends ProcessBusinessReceiver {
    /**
     * Context of the owning process manager, used here to open the asset.
     */
    public Context mContext;

    public CmsService(ProcessManagerBase processManagerBase, int businessCategory) {
        super(processManagerBase, businessCategory);
        this.mContext = processManagerBase.mContext;
    }

    @Override
    public void onMessage(Message2 message) {
        if (message.getId() == 100) {
            String content = "";
            InputStreamReader inputStreamReader = null;
            try {
                inputStreamReader = new InputStreamReader(this.mContext.getResources().getAssets().open(
                        "default-cms.json"));
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                // Lines are appended without their line breaks, so a two-line asset holding "{"
                // and "}" becomes "{}".
                while (true) {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
                content = sb.toString();
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // A failed open or read leaves content at its empty initial value, and the loading
                // below still runs with that empty string.
                e.printStackTrace();
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
            } catch (Throwable e) {
                // Only Errors get here, since Exceptions are caught above. The reader is closed
                // and the Error is rethrown, which ends onMessage.
                if (inputStreamReader != null) {
                    try {
                        inputStreamReader.close();
                    } catch (IOException closeError) {
                        closeError.printStackTrace();
                    }
                }
                throw e;
            }
            // The host is chosen before the common_params subscription below exists, so values
            // that subscription writes into DynamicConfig cannot change the host used in this
            // call.
            String cmsHost = selectCmsHost(CommonUtils.getBuildType());

            // 1, Init Cms Server Information.
            CmsManager.getInstance().initCacheDir(cmsHost);
            CmsManager.getInstance().load(content);

            // parseResource is asked for HashMap items, and the subscriber then treats the first
            // item as a string-to-string map.
            CmsManager.getInstance().getResourceSubject("common_params")
                       .map((Function<CmsResource, CmsResourceData>) resource -> CmsManager.parseResource(HashMap.class, resource))
                       .observeOn(Schedulers.computation())
                       .subscribe((Consumer<CmsResourceData>) resourceData -> {
                           try {
                               // A null first item applies nothing. If a cast or set fails, the
                               // entries already applied stay in DynamicConfig and the failure
                               // goes to checkState instead of propagating.
                               Map<String, String> map = (Map) resourceData.getFirstItem();
                               if (map != null) {
                                   for (Map.Entry<String, String> entry : map.entrySet()) {
                                       LogInternal.i("CmsService", "parse common_params %s = %s",
                                               entry.getKey(), entry.getValue());
                                       DynamicConfig.Companion.set(entry.getKey(), entry.getValue());
                                   }
                               }
                           } catch (Exception e) {
                               app.util.CommonUtils.checkState(false, "Cms Parse 'common_params' error.");
                           }
                       });

            ServiceHost.Companion.get("", "");
        }
    }

    /**
     * Only "release", in any letter case, selects the production key and default; any other build
     * type, null included, selects the test ones. For example, "Release" reads cms_host while
     * "debug" reads cms_test_host.
     */
    public static String selectCmsHost(String buildType) {
        if ("release".equalsIgnoreCase(buildType)) {
            return DynamicConfig.get("cms_host", "https://cms.example");
        }
        return DynamicConfig.get("cms_test_host", "http://cms-test.example");
    }
}
