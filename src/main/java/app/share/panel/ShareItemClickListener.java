/*
 * Click handler for items on a paged share panel. It dismisses the adapter's owning dialog, then
 * reports the QueryShareItem from the clicked view's tag to that dialog's listener along with its
 * panel type.
 */
package app.share.panel;

import android.view.View;

import com.uc.base.share.bean.QueryShareItem;

public class ShareItemClickListener implements View.OnClickListener {
    public final ShareViewPagerDialog.SharePagerAdapter adapter;

    public ShareItemClickListener(ShareViewPagerDialog.SharePagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        adapter.dialog.dismiss();
        QueryShareItem item = (QueryShareItem) v.getTag();
        adapter.dialog.listener.onItemSelected(adapter.dialog.panelType, item);
    }
}
