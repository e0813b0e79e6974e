/*
 * Receives the list of share targets from an asynchronous query and builds the share panel dialog
 * on the owning DialogShare, replacing any panel still showing. The four final fields carry the
 * request into the dialog's ItemListener, so item taps share the same entity and report to the
 * same callback and interceptor. A null or empty list gets the dialog's empty view. Otherwise the
 * items go into a ViewPager with one indicator dot per adapter page. The title, content and cancel
 * button are then added before the dialog is shown.
 */
package share.impl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.share.panel.ShareViewPagerDialog;
import app.util.CommonUtils;

import com.uc.base.share.R;
import com.uc.base.share.ShareCallback;
import com.uc.base.share.ShareHelper;
import com.uc.base.share.bean.QueryShareItem;
import com.uc.base.share.bean.ShareEntity;

import java.util.List;

/**
 * 内置分享面板回调接口
 */
public class AppsQueryCallback implements ShareHelper.QueryListener {
    public final ShareCallback callback;
    public final Context context;
    public final ShareEntity entity;
    public final DialogShare outer;

    public AppsQueryCallback(DialogShare dialogShare, Context context, ShareEntity shareEntity, ShareCallback shareCallback) {
        this.outer = dialogShare;
        this.context = context;
        this.entity = shareEntity;
        this.callback = shareCallback;
    }

    @Override // com.uc.base.share.ShareHelper.QueryListener
    public void onAppsQueried(List<QueryShareItem> list) {
        View contentView;
        // Nothing is built when CommonUtils reports the activity behind the context gone, so a
        // late query result on a closed screen shows no dialog.
        if (CommonUtils.isActivityGone(this.context)) {
            return;
        }
        // The outer dialog field is overwritten just below, so the earlier panel is dismissed
        // first. Otherwise it would stay on screen with nothing left referencing it.
        if (this.outer.dialog != null && this.outer.dialog.isShowing()) {
            this.outer.dialog.dismiss();
        }
        DialogShare dialogShare = this.outer;
        dialogShare.dialog = new ShareViewPagerDialog(this.context);
        // The listener gets the interceptor read from DialogShare when the results arrive, not
        // when share() was called.
        this.outer.dialog.listener = new DialogShare.ItemListener(this.context, this.entity, this.callback, this.outer.shareInterceptor);
        this.outer.dialog.setEntity(this.entity);
        ShareViewPagerDialog shareViewPagerDialog = this.outer.dialog;
        shareViewPagerDialog.addTitleView();
        if (list == null || list.isEmpty()) {
            contentView = shareViewPagerDialog.createEmptyView();
        } else {
            LinearLayout linearLayout = new LinearLayout(shareViewPagerDialog.getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewPager viewPager = new ViewPager(shareViewPagerDialog.getContext());
            // The adapter is an inner class of the dialog, so it is created through the dialog
            // instance; it holds the list's items as its pageViews.
            ShareViewPagerDialog.SharePagerAdapter sharePagerAdapter = shareViewPagerDialog.new SharePagerAdapter(shareViewPagerDialog.getContext(), list);
            viewPager.setAdapter(sharePagerAdapter);
            viewPager.addOnPageChangeListener(shareViewPagerDialog);
            linearLayout.addView(viewPager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, shareViewPagerDialog.pageHeight));
            LinearLayout indicatorRow = new LinearLayout(shareViewPagerDialog.getContext());
            indicatorRow.setOrientation(LinearLayout.HORIZONTAL);
            // The dot count follows the adapter's page count, not the item count. For three pages
            // the dots get left margins of 0, gap and gap, so spacing falls only between dots.
            int size = sharePagerAdapter.pageViews.size();
            int dotSize = shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_size);
            for (int i = 0; i < size; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotSize, dotSize);
                layoutParams.leftMargin = i > 0 ? shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_gap) : 0;
                ImageView imageView = new ImageView(shareViewPagerDialog.getContext());
                StateListDrawable stateListDrawable = new StateListDrawable();
                GradientDrawable selectedDot = new GradientDrawable();
                selectedDot.setShape(GradientDrawable.OVAL);
                selectedDot.setSize(dotSize, dotSize);
                selectedDot.setColor(CommonUtils.getColorByName(shareViewPagerDialog.getContext(), "share_sdk_indicator_select_color"));
                // Each dot shows the selected colour while its ImageView is selected. The minus
                // sign on state_selected makes the second entry match the unselected state, which
                // gets the normal colour.
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDot);
                GradientDrawable normalDot = new GradientDrawable();
                normalDot.setShape(GradientDrawable.OVAL);
                normalDot.setSize(dotSize, dotSize);
                normalDot.setColor(CommonUtils.getColorByName(shareViewPagerDialog.getContext(), "share_sdk_indicator_normal_color"));
                stateListDrawable.addState(new int[]{-android.R.attr.state_selected}, normalDot);
                imageView.setImageDrawable(stateListDrawable);
                indicatorRow.addView(imageView, layoutParams);
            }
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            indicatorParams.topMargin = shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_margin);
            indicatorParams.bottomMargin = shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_margin);
            indicatorParams.gravity = Gravity.CENTER_HORIZONTAL;
            linearLayout.addView(indicatorRow, indicatorParams);
            // The row is handed to the dialog, which is also the pager's page-change listener. Tab
            // 0 is selected before the content is attached.
            shareViewPagerDialog.tabContainer = indicatorRow;
            shareViewPagerDialog.selectTab(0);
            contentView = linearLayout;
        }
        // Both branches meet here. The content is added after the title, then the cancel button,
        // and show() comes last, once the dialog is complete.
        shareViewPagerDialog.addContentView(contentView);
        shareViewPagerDialog.addCancelButton();
        this.outer.dialog.show();
    }
}
