/*
 * Bottom-anchored dialog built from layout_like_dlg. Its three counter views each get a
 * PrivacyPolicyClickListener with a different code and this dialog. viewCache is emptied whenever
 * the view is destroyed.
 */
package app.feed.usercenter;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.ui.binding.CountersBindingBase;
import app.dialog.BaseDialogFragment;

import com.uc.vidchat.R;

import java.util.HashMap;

import unnamed.PrivacyPolicyClickListener;

public final class BottomDialogFragment extends BaseDialogFragment {

    @Override
    public int getLayoutResource() {
        return R.layout.layout_like_dlg;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    /**
     * Stays null unless it is filled elsewhere; onDestroyView clears it only when it exists.
     */
    public HashMap viewCache;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public void bindView(View view, ViewDataBinding binding, Bundle savedInstanceState) {
        // The cast needs layout_like_dlg to inflate to a CountersBindingBase; another binding type
        // would throw.
        CountersBindingBase countersBinding = (CountersBindingBase) binding;
        countersBinding.downloadCount.setOnClickListener(new PrivacyPolicyClickListener(1, this));
        countersBinding.shareCount.setOnClickListener(new PrivacyPolicyClickListener(0, this));
        countersBinding.likeCount.setOnClickListener(new PrivacyPolicyClickListener(2, this));
    }
}
