/*
 * Signs a string with the SecurityGuard open signature component, using the context, app key and
 * auth code given at construction. The result is the component's signature string, or null when
 * the component is unavailable or signing throws.
 */
package app.attr.core2;

import android.content.Context;

import app.packages.CommonUtils;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.SecurityGuardParamContext;
import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;

import java.util.HashMap;
import java.util.Map;

public class AlibabaSigner extends SignerBase {

    public AlibabaSigner(Context context, String appKey, String authCode) {
        this.context = context;
        this.appKey = appKey;
        this.authCode = authCode;
    }

    @Override
    public String sign(String content) {
        String sign = null;
        try {
            ISecureSignatureComponent signComponent = SecurityGuardManager.getInstance(this.context).getSecureSignatureComp();
            // When no signature component is available, no signing is attempted and null is
            // returned.
            if (signComponent != null) {
                Map<String, String> params = new HashMap<>();
                // The content goes in under the single key INPUT and is sent with request type 3
                // and the auth code.
                params.put("INPUT", content);

                SecurityGuardParamContext context = new SecurityGuardParamContext();
                context.appKey = appKey;
                context.paramMap = params;
                context.requestType = 3;
                sign = signComponent.signRequest(context, authCode);
            }
        } catch (Exception e) {
            // The exception is only logged, so sign stays null and callers must handle a null
            // result.
            CommonUtils.logWtf("Attr-1.2.8", "", e);
        }
        return sign;
    }

}
