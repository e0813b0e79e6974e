/*
 * Abstract signer holding the context and keys; subclasses return a signature or null.
 */
package app.attr.core2;

import android.content.Context;

public abstract class SignerBase {
    public Context context;
    public String appKey;
    public String authCode;

    public abstract String sign(String content);
}
