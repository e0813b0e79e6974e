/*
 * Stand-in for the vendor security SDK (not served by any registry). The SDK keeps its keys in a
 * native image; this stand-in derives them from the key name and auth code it is given, so data
 * it encrypts decrypts again and signatures follow from their input. It protects nothing.
 */
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.securesignature.ISecureSignatureComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;

public class SecurityGuardManager {
    private static volatile SecurityGuardManager instance;
    private static final Initializer initializer = new Initializer();

    private final IStaticDataEncryptComponent staticDataEncryptComp = new IStaticDataEncryptComponent();
    private final ISecureSignatureComponent secureSignatureComp = new ISecureSignatureComponent();

    public static Initializer getInitializer() {
        return initializer;
    }

    /**
     * Null until the initializer has run with a context.
     */
    public static SecurityGuardManager getInstance(Context context) {
        return context == null ? null : instance;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return staticDataEncryptComp;
    }

    public ISecureSignatureComponent getSecureSignatureComp() {
        return secureSignatureComp;
    }

    public static class Initializer {
        public synchronized void initialize(Context context) throws SecException {
            if (context == null) {
                throw new SecException("no context", 101);
            }
            if (instance == null) {
                instance = new SecurityGuardManager();
            }
        }
    }
}
