package share.impl;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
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
        View createEmptyView;
        // A destroyed activity gets no panel and the callback gets no event.
        if (CommonUtils.isActivityGone(this.context)) {
            return;
        }
        // The previous panel is dismissed before its reference is overwritten. Otherwise it would
        // stay on screen with nothing left to close it.
        if (this.outer.dialog != null && this.outer.dialog.isShowing()) {
            this.outer.dialog.dismiss();
        }
        DialogShare dialogShare = this.outer;
        dialogShare.dialog = new ShareViewPagerDialog(this.context);
        // The listener captures the share filter as it is now. Changing the filter later does not
        // affect an open panel.
        this.outer.dialog.listener = new DialogShare.ItemListener(this.context, this.entity, this.callback, this.outer.shareInterceptor);
        this.outer.dialog.setEntity(this.entity);
        ShareViewPagerDialog shareViewPagerDialog = this.outer.dialog;
        shareViewPagerDialog.addTitleView();
        // A null or empty list still gets the title and cancel button, with an empty view as
        // content.
        if (list == null || list.isEmpty()) {
            createEmptyView = shareViewPagerDialog.createEmptyView();
        } else {
            LinearLayout linearLayout = new LinearLayout(shareViewPagerDialog.getContext());
            linearLayout.setOrientation(1);
            ViewPager viewPager = new ViewPager(shareViewPagerDialog.getContext());
            ShareViewPagerDialog.SharePagerAdapter sharePagerAdapter = shareViewPagerDialog.new SharePagerAdapter(shareViewPagerDialog.getContext(), list);
            viewPager.setAdapter(sharePagerAdapter);
            viewPager.addOnPageChangeListener(shareViewPagerDialog);
            linearLayout.addView(viewPager, new LinearLayout.LayoutParams(-1, shareViewPagerDialog.pageHeight));
            LinearLayout linearLayout2 = new LinearLayout(shareViewPagerDialog.getContext());
            linearLayout2.setOrientation(0);
            // There is one indicator dot per adapter page, so the adapter must be built first.
            int size = sharePagerAdapter.pageViews.size();
            int dimensionPixelOffset = shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_size);
            for (int i = 0; i < size; i++) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dimensionPixelOffset, dimensionPixelOffset);
                // The gap goes only between dots. For example, three pages give left margins 0,
                // gap, gap.
                layoutParams.leftMargin = i > 0 ? shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_gap) : 0;
                ImageView imageView = new ImageView(shareViewPagerDialog.getContext());
                StateListDrawable stateListDrawable = new StateListDrawable();
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(1);
                gradientDrawable.setSize(dimensionPixelOffset, dimensionPixelOffset);
                gradientDrawable.setColor(CommonUtils.getColorByName(shareViewPagerDialog.getContext(), "share_sdk_indicator_select_color"));
                // The same state id, plain and negated, picks the select color when the state is
                // set and the normal color otherwise.
                stateListDrawable.addState(new int[]{16842913}, gradientDrawable);
                GradientDrawable gradientDrawable2 = new GradientDrawable();
                gradientDrawable2.setShape(1);
                gradientDrawable2.setSize(dimensionPixelOffset, dimensionPixelOffset);
                gradientDrawable2.setColor(CommonUtils.getColorByName(shareViewPagerDialog.getContext(), "share_sdk_indicator_normal_color"));
                stateListDrawable.addState(new int[]{-16842913}, gradientDrawable2);
                imageView.setImageDrawable(stateListDrawable);
                linearLayout2.addView(imageView, layoutParams);
            }
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
            layoutParams2.topMargin = shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_margin);
            layoutParams2.bottomMargin = shareViewPagerDialog.getDimensionPixelOffset(R.dimen.share_sdk_indicator_margin);
            layoutParams2.gravity = 1;
            linearLayout.addView(linearLayout2, layoutParams2);
            // The dot row is stored on the dialog before the first page is selected.
            shareViewPagerDialog.tabContainer = linearLayout2;
            shareViewPagerDialog.selectTab(0);
            createEmptyView = linearLayout;
        }
        // Both branches yield exactly one content view, placed between the title and the cancel
        // button.
        shareViewPagerDialog.addContentView(createEmptyView);
        shareViewPagerDialog.addCancelButton();
        this.outer.dialog.show();
    }
}
