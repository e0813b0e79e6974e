/*
 * Gson body for a login with a third-party provider token, sent as third_party_name,
 * third_party_token and token_type.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * describe：第三方登录请求Bean
 */
public final class ThirdPartyLoginRequest {
    @SerializedName("third_party_name")
    public String thirdPartyName;
    @SerializedName("third_party_token")
    public String thirdPartyToken;
    /**
     * Set to 1 by the only constructor; nothing in this class assigns another value.
     */
    @SerializedName("token_type")
    public int tokenType;

    /**
     * A null name or token fails the Kotlin parameter check with an exception, so every built
     * instance has both strings set.
     */
    public ThirdPartyLoginRequest(String thirdPartyName, String thirdPartyToken) {
        if (thirdPartyName == null) {
            Intrinsics.checkNotNullParameter(thirdPartyName, "thirdPartyName");
            throw null;
        }
        if (thirdPartyToken == null) {
            Intrinsics.checkNotNullParameter(thirdPartyToken, "thirdPartyToken");
            throw null;
        }
        this.thirdPartyName = thirdPartyName;
        this.thirdPartyToken = thirdPartyToken;
        this.tokenType = 1;
    }
}
