/*
 * Non-cancelable message dialog with a fixed 140 dp width and its own MessageDialog theme. Its
 * result type is String, but it keeps the base default of null, so a confirm never reaches
 * onResult.
 */
package app.dialog;

import com.uc.vidchat.R;
import android.os.Bundle;
import android.view.View;

import app.display.DensityUtils;
import app.ui.binding.ProgressBaseBinding;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class MessageDialogFragment extends BaseDialogFragment<ProgressBaseBinding, String> {
    public HashMap cachedViews;

    public boolean isCancelableDialog() {
        return false;
    }

    public int getThemeResId() {
        return R.style.MessageDialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * The width ignores both gravity and screen size; 140 dp is converted to pixels.
     */
    public int getDialogWidth() {
        return DensityUtils.dpToPx(140.0f);
    }

    public int getLayoutResource() {
        return R.layout.dialog_message;
    }

    /**
     * Only rejects null arguments with a NullPointerException. It binds nothing, so the layout
     * shows its own content.
     */
    public void bindView(View view, ProgressBaseBinding progressBaseBinding, Bundle bundle) {
        if (view == null) {
            Intrinsics.checkNotNullParameter(view, "rootView");
            throw null;
        } else if (progressBaseBinding == null) {
            Intrinsics.checkNotNullParameter(progressBaseBinding, "binding");
            throw null;
        }
    }
}
