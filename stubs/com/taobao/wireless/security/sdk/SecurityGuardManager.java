// Stand-in for the older vendor security SDK (not served): signs with the same HMAC-SHA256 as
// the newer stand-in (com.alibaba.wireless.security.open), under the app key alone.
package com.taobao.wireless.security.sdk;

import android.content.Context;

import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;

public class SecurityGuardManager {
    private static SecurityGuardManager instance;

    public static synchronized SecurityGuardManager getInstance(Context context) {
        if (instance == null) {
            instance = new SecurityGuardManager();
        }
        return instance;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return new ISecureSignatureComponent() {
            @Override
            public String signRequest(SecurityGuardParamContext context) {
                com.alibaba.wireless.security.open.SecurityGuardParamContext request =
                        new com.alibaba.wireless.security.open.SecurityGuardParamContext();
                request.appKey = context.appKey;
                request.paramMap = context.paramMap;
                return new com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent()
                        .signRequest(request, null);
            }
        };
    }
}
