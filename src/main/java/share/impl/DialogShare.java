/*
 * Presents a share panel for a ShareEntity. share() checks the context and starts an asynchronous
 * query for apps that support the entity's share type. AppsQueryCallback later builds the panel
 * and stores it in the dialog field. Panel actions come back through ItemListener, which forwards
 * them to the ShareCallback and, on a tap, shares through a new IntentShare aimed at the tapped
 * app.
 */
package share.impl;

import android.content.Context;

import app.share.ShareFilter;
import app.share.panel.ShareDialogBase;
import app.share.panel.ShareViewPagerDialog;
import app.util.CommonUtils;

import com.uc.base.share.ShareCallback;
import com.uc.base.share.ShareHelper;
import com.uc.base.share.bean.QueryShareItem;
import com.uc.base.share.bean.ShareEntity;

/**
 * 内置分享面板
 */
public class DialogShare extends ShareBase {
    /**
     * Set by AppsQueryCallback when the query results arrive and null until then, so calling
     * cancel() before that does nothing.
     */
    public ShareViewPagerDialog dialog;

    @Override // com.uc.base.share.IShare
    public void cancel() {
        if (this.dialog == null || !this.dialog.isShowing()) {
            return;
        }
        this.dialog.dismiss();
    }

    @Override // com.uc.base.share.IShare
    public void share(Context context, ShareEntity entity, ShareCallback shareCallback) {
        CommonUtils.checkActivityContext(context);
        // Returns right away; the panel appears only when the query callback runs.
        ShareHelper.queryAllSupportAppsAsync(context, entity.shareType, new AppsQueryCallback(this, context, entity, shareCallback));
    }

    static class ItemListener implements ShareDialogBase.ShareDialogListener {
        public ShareCallback callback;
        public ShareEntity entity;
        public ShareFilter shareInterceptor;
        public Context mContext;

        @Override // app.share.panel.ShareDialogBase.ShareDialogListener
        public void onItemSelected(int panelType, QueryShareItem queryShareItem) {
            // Each tap builds a fresh IntentShare carrying the panel type. Event 3 follows
            // once doShare returns, even if the result comes later through a download or short
            // link.
            IntentShare intentShare = new IntentShare(queryShareItem.mPackageName, queryShareItem.mClassName, this.shareInterceptor);
            // Set before doShare so that the interceptor event and the success event it sends both
            // carry this panel type.
            intentShare.index = panelType;
            intentShare.doShare(this.mContext, this.entity, this.callback);
            if (this.callback != null) {
                this.callback.onShareEvent(3, panelType, queryShareItem.mPackageName, queryShareItem.mClassName);
            }
        }

        @Override // app.share.panel.ShareDialogBase.ShareDialogListener
        public void onPanelShow(int panelType) {
            if (this.callback != null) {
                // Event 2 has null package and class because no item is involved.
                this.callback.onShareEvent(2, panelType, null, null);
            }
        }

        @Override // app.share.panel.ShareDialogBase.ShareDialogListener
        public void onPanelCancel(int panelType) {
            if (this.callback != null) {
                // The panel type itself is passed as the cancel reason.
                this.callback.onShareCancel(panelType, null, null);
            }
        }

        public ItemListener(Context context, ShareEntity entity, ShareCallback shareCallback, ShareFilter shareInterceptor) {
            this.mContext = context;
            this.entity = entity;
            this.callback = shareCallback;
            this.shareInterceptor = shareInterceptor;
        }
    }
}
