/*
 * Single-page share panel (panel type 1). When a view is clicked, it dismisses itself and reports
 * the QueryShareItem stored in that view's tag to the listener.
 */
package app.share.panel;

import android.content.Context;
import android.view.View;

import com.uc.base.share.bean.QueryShareItem;

public class ShareDialog extends ShareDialogBase implements View.OnClickListener {

    public ShareDialog(Context context) {
        super(context);
        panelType = 1;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the panel is closing before the listener starts acting on the
        // choice. A dismiss does not fire the cancel callback, so onPanelCancel is not reported
        // for a selection.
        dismiss();

        if (listener != null) {
            QueryShareItem item = (QueryShareItem) v.getTag();
            listener.onItemSelected(panelType, item);
        }
    }
}
