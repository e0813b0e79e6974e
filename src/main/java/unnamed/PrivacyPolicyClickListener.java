/*
 * Click handler for a BottomDialogFragment. Selectors 0 and 1 set PrivacyPolicyActivity's static
 * policyType to 2 or 1 and start that activity. Selector 2 dismisses the dialog, and other
 * selectors throw.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.feed.usercenter.BottomDialogFragment;

import com.uc.vidchat.business.privacyprolicy.PrivacyPolicyActivity;

public final class PrivacyPolicyClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;

    public PrivacyPolicyClickListener(int selector, final Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.selector;
        if (i == 0) {
            // policyType is static and is written before the launch, so the value stays set after
            // this click returns, even if no activity starts.
            PrivacyPolicyActivity.policyType = 2;
            Context context = ((BottomDialogFragment) owner).getContext();
            // A detached fragment returns a null context, so the click then only updates
            // policyType.
            if (context != null) {
                context.startActivity(new Intent(((BottomDialogFragment) owner).getContext(), PrivacyPolicyActivity.class));
            }
        } else if (i == 1) {
            PrivacyPolicyActivity.policyType = 1;
            Context context = ((BottomDialogFragment) owner).getContext();
            if (context != null) {
                context.startActivity(new Intent(((BottomDialogFragment) owner).getContext(), PrivacyPolicyActivity.class));
            }
        } else if (i == 2) {
            ((BottomDialogFragment) owner).dismiss();
        } else {
            throw null;
        }
    }
}
