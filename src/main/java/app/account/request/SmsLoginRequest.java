/*
 * Gson body for an SMS-code login, serialized with the keys mobile and sms_code.
 */
package app.account.request;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * 短信登录请求Bean
 */
public final class SmsLoginRequest {
    @SerializedName("mobile")
    public String mobile;
    @SerializedName("sms_code")
    public String smsCode;

    /**
     * A null argument fails the Kotlin parameter check with an exception naming that parameter, so
     * no instance is built with a missing field.
     */
    public SmsLoginRequest(String mobile, String smsCode) {
        if (mobile == null) {
            Intrinsics.checkNotNullParameter(mobile, "mobile");
            throw null;
        }
        if (smsCode == null) {
            Intrinsics.checkNotNullParameter(smsCode, "smsCode");
            throw null;
        }

        this.mobile = mobile;
        this.smsCode = smsCode;
    }


}
