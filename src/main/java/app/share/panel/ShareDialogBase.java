/*
 * Bottom-anchored share panel dialog that subclasses fill with content and that reports show,
 * cancel and item selection to a ShareDialogListener, tagged with panelType. The constructor sets
 * up the window, builds a vertical container with a rounded background and installs it as the
 * content view. Subclasses then append views in order with addTitleView, addContentView and
 * addCancelButton, each of which adds to the end of the container. Whether the title and cancel
 * button appear comes from the process-wide ShareConfigStore, and addContentView adjusts its
 * margins to match.
 */
package app.share.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import com.uc.base.share.R;
import com.uc.base.share.bean.QueryShareItem;

import app.share.result.ShareConfigStore;
import app.util.CommonUtils;

public abstract class ShareDialogBase extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    public final ShareConfigStore config;
    public ShareDialogListener listener;
    public LinearLayout container;
    public int panelType;
    /**
     * Read once at construction. It is the decor padding on the left, right and bottom, and the
     * content margin on any side where the title or cancel button is hidden.
     */
    public final int panelMargin;

    public ShareDialogBase(Context context) {
        super(context, R.style.share_sdk_panel_theme);
        // The shared singleton is kept by reference, so the show flags are read when each add
        // method runs, not frozen at construction.
        config = ShareConfigStore.SingletonHolder.instance;
        panelMargin = getDimensionPixelOffset(R.dimen.share_sdk_panel_margin);

        Window window = getWindow();
        if (window != null) {
            View decor = window.getDecorView();
            // There is no top padding. The panel sits panelMargin away from the screen's side and
            // bottom edges.
            decor.setPadding(panelMargin, 0, panelMargin, panelMargin);

            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.horizontalMargin = 0;
            window.setAttributes(layoutParams);

            // A transparent decor lets only the container's rounded background show.
            View view = window.getDecorView();
            view.setBackgroundColor(Color.TRANSPARENT);
            window.setWindowAnimations(R.style.share_sdk_panel_anim_style);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // The dialog registers itself for both events, and its onCancel and onShow forward them to
        // the listener.
        setOnCancelListener(this);
        setOnShowListener(this);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        LinearLayout container = this.container;
        GradientDrawable background = new GradientDrawable();
        float radiusTop = getDimensionPixelOffset(R.dimen.share_sdk_panel_background_radius_top);
        float radiusBottom = getDimensionPixelOffset(R.dimen.share_sdk_panel_background_radius_bottom);
        // GradientDrawable takes x and y radii per corner in the order top-left, top-right,
        // bottom-right, bottom-left. The top two corners therefore use radiusTop and the bottom
        // two use radiusBottom.
        float[] radiusArray = new float[]{
                radiusTop, radiusTop,
                radiusTop, radiusTop,
                radiusBottom, radiusBottom,
                radiusBottom, radiusBottom};
        background.setCornerRadii(radiusArray);
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(CommonUtils.getColorByName(getContext(), "share_sdk_panel_background_color"));
        container.setBackgroundDrawable(background);

        setContentView(this.container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setListener(ShareDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a one-pixel divider and then a cancel label at the current end of the container, so
     * it belongs after the content. It adds nothing when showCancelButton is false.
     */
    public void addCancelButton() {
        if (config.showCancelButton) {
            View lineView = new View(getContext());
            lineView.setBackgroundColor(CommonUtils.getColorByName(getContext(), "share_sdk_divider_line_color"));

            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 1);
            lineLayoutParams.leftMargin = getDimensionPixelOffset(
                    R.dimen.share_sdk_panel_horizontal_line_margin_left_right);
            lineLayoutParams.rightMargin = lineLayoutParams.leftMargin;
            lineLayoutParams.topMargin = getDimensionPixelOffset(
                    R.dimen.share_sdk_panel_horizontal_line_margin_top);
            container.addView(lineView, lineLayoutParams);

            TextView cancelButton = new TextView(getContext());
            cancelButton.setText(CommonUtils.getStringResource(getContext(), "share_sdk_panel_cancel"));
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setTextColor(CommonUtils.getColorByName(getContext(), "share_sdk_panel_cancel_color"));
            cancelButton.setTextAppearance(getContext(), R.style.share_sdk_cancel_button_style);
            // The click calls cancel(), not dismiss(), so onCancel fires and the listener gets
            // onPanelCancel.
            cancelButton.setOnClickListener(new CancelClickListener(this));

            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.topMargin = getDimensionPixelOffset(R.dimen.share_sdk_panel_button_margin);
            buttonLayoutParams.bottomMargin = buttonLayoutParams.topMargin;
            container.addView(cancelButton, buttonLayoutParams);
        }
    }

    /**
     * Appends a centred title at the current end of the container, so call it before
     * addContentView. It returns without adding anything when showTitle is false.
     */
    public void addTitleView() {
        if (!config.showTitle) {
            return;
        }

        TextView titleView = new TextView(getContext());
        titleView.setText(CommonUtils.getStringResource(getContext(), "share_sdk_panel_title"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(CommonUtils.getColorByName(getContext(), "share_sdk_panel_title_color"));
        titleView.setTextAppearance(getContext(), R.style.share_sdk_title_view_style);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getDimensionPixelOffset(R.dimen.share_sdk_panel_title_margin_top);
        params.bottomMargin = getDimensionPixelOffset(R.dimen.share_sdk_panel_title_margin_bottom);

        container.addView(titleView, params);
    }

    public int getDimensionPixelOffset(@DimenRes int resId) {
        return getContext().getResources().getDimensionPixelOffset(resId);
    }

    public View createEmptyView() {
        TextView emptyView = new TextView(getContext());
        // The dimension is already in pixels, so it is applied with COMPLEX_UNIT_PX to avoid
        // scaling it again.
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getDimensionPixelOffset(R.dimen.share_sdk_panel_title_text_size));
        emptyView.setText(R.string.share_sdk_empty_tips);
        emptyView.setGravity(Gravity.CENTER);
        int padding = getDimensionPixelOffset(R.dimen.share_sdk_container_padding);
        emptyView.setPadding(padding, padding, padding, padding);
        return emptyView;
    }

    public int getTextColor() {
        return CommonUtils.getColorByName(getContext(), "share_sdk_panel_text_color");
    }

    /**
     * Margins fill in for hidden neighbours. For example, with showTitle true and showCancelButton
     * false, the content gets a top margin of 0 and a bottom margin of panelMargin.
     */
    public void addContentView(View contentView) {
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.topMargin = config.showTitle ? 0 : panelMargin;
        linearLayoutParams.bottomMargin = config.showCancelButton ? 0 : panelMargin;

        container.addView(contentView, linearLayoutParams);
    }

    /**
     * This handles every cancel, from the back key, an outside touch or the cancel button, and
     * forwards panelType so the listener can tell panel 1 from panel 2.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onPanelCancel(panelType);
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        if (listener != null) {
            listener.onPanelShow(panelType);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface ShareDialogListener {
        void onItemSelected(int panelType, QueryShareItem item);

        void onPanelShow(int panelType);

        void onPanelCancel(int panelType);
    }
}
