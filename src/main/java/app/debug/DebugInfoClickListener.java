/*
 * On a click, puts the fragment's content field on the clipboard as plain text labelled "debug
 * info" and shows a "Copied" toast.
 */
package app.debug;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.uc.vidchat.business.debug.DebugInfoFragment;

import app.base.toast.ToastUtil;

/**
 * Copies the shown debug text to the clipboard.
 */
public final class DebugInfoClickListener implements View.OnClickListener {
    public final DebugInfoFragment fragment;

    public DebugInfoClickListener(DebugInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // getSystemService may return null; then nothing is copied and no toast is shown.
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("debug info", fragment.content));
            ToastUtil.INSTANCE.show("Copied");
        }
    }
}
