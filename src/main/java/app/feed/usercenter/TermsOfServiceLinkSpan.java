/*
 * Clickable span that sets the global PrivacyPolicyActivity.policyType to 2 and starts that
 * activity. The value stays set until another span changes it.
 */
package app.feed.usercenter;

import android.content.Intent;
import android.view.View;

import app.widget.span.ColorToggleSpan;

import com.uc.vidchat.business.privacyprolicy.PrivacyPolicyActivity;

public final class TermsOfServiceLinkSpan extends ColorToggleSpan {

    public TermsOfServiceLinkSpan(int normalBackgroundRes, int normalTextColor, int pressBackgroundRes, int pressTextColor) {
        super(pressBackgroundRes, pressTextColor);
    }

    @Override
    public void onClick(View widget) {
        PrivacyPolicyActivity.policyType = 2;
        widget.getContext().startActivity(new Intent(widget.getContext(), PrivacyPolicyActivity.class));
    }
}
