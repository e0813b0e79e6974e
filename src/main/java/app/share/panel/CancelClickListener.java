/*
 * Click handler that cancels the given share dialog, which in turn runs the dialog's registered
 * cancel callback.
 */
package app.share.panel;

import android.view.View;

public class CancelClickListener implements View.OnClickListener {
    public final ShareDialogBase dialog;

    public CancelClickListener(ShareDialogBase dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
