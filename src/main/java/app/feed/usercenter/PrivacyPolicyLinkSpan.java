/*
 * Clickable span that sets the global PrivacyPolicyActivity.policyType to 1 and starts that
 * activity. The value stays until another span sets it; TermsOfServiceLinkSpan sets 2.
 */
package app.feed.usercenter;

import android.content.Intent;
import android.view.View;

import app.widget.span.ColorToggleSpan;

import com.uc.vidchat.business.privacyprolicy.PrivacyPolicyActivity;

public final class PrivacyPolicyLinkSpan extends ColorToggleSpan {

    public PrivacyPolicyLinkSpan(int normalBackgroundRes, int normalTextColor, int pressBackgroundRes, int pressTextColor) {
        super(pressBackgroundRes, pressTextColor);
    }

    @Override
    public void onClick(View widget) {
        PrivacyPolicyActivity.policyType = 1;
        widget.getContext().startActivity(new Intent(widget.getContext(), PrivacyPolicyActivity.class));
    }
}
