/*
 * Signs a string through the SecurityGuard SDK signature component using only an app key. It
 * returns null when the component is missing or when signing throws.
 */
package app.attr.core2;

import android.content.Context;

import app.packages.CommonUtils;

import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.SecurityGuardParamContext;
import com.taobao.wireless.security.sdk.securesignature.ISecureSignatureComponent;

import java.util.HashMap;
import java.util.Map;

public class TaobaoSigner extends SignerBase {

    public TaobaoSigner(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public String sign(String content) {
        String sign = null;
        try {
            ISecureSignatureComponent signComponent = SecurityGuardManager.getInstance(this.context).getSecureSignatureComp();
            if (signComponent != null) {
                // The input goes in under the key INPUT with request type 1; unlike AlibabaSigner,
                // no auth code is passed.
                Map<String, String> params = new HashMap();
                params.put("INPUT", content);
                SecurityGuardParamContext context = new SecurityGuardParamContext();
                context.appKey = this.appKey;
                context.paramMap = params;
                context.requestType = 1;
                sign = signComponent.signRequest(context);
            }
        } catch (Throwable e) {
            // Catches Throwable rather than Exception, so Errors raised while signing also end in
            // a logged null result.
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }
        return sign;
    }

}
