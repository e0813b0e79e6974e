/*
 * Form dialog for editing a link entry. bindView leaves every field as the layout defines it, and
 * on confirm getResultData gathers thirteen text fields into a string map passed to onResult. Each
 * field is stored under its own key, such as url, icon or show_time, through
 * StringFormatter.putText, which also takes a label string for each field. The class is final and
 * is created by newInstance with no arguments.
 */
package app.dialog;

import com.uc.vidchat.R;
import android.os.Bundle;
import android.view.View;

import app.ui.binding.FormBaseBinding;

import util.text.StringFormatter;

import java.util.HashMap;
import java.util.Map;

public final class LinkEditDialogFragment extends BaseDialogFragment<FormBaseBinding, Map<String, String>> {
    public HashMap cachedViews;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.dialog_link_edit;
    }

    public void bindView(View view, FormBaseBinding formBaseBinding, Bundle bundle) {
    }

    public Map<String, String> getResultData() {
        // Keep each field paired with its key when editing. The map is never null, so confirm
        // always delivers a result.
        HashMap hashMap = new HashMap();
        // In each call the second argument is a label string, not a key; the fourth argument is
        // the map key.
        StringFormatter.putText(binding.linkUrl, "mBinding.urlEdt", hashMap, "url");
        StringFormatter.putText(binding.linkIcon, "mBinding.iconEdt", hashMap, "icon");
        StringFormatter.putText(binding.linkShowTime, "mBinding.showTimeEdt", hashMap, "show_time");
        StringFormatter.putText(binding.linkShowDelay, "mBinding.showDelayEdt", hashMap, "show_delay");
        StringFormatter.putText(binding.linkTitle, "mBinding.titleEdt", hashMap, "title");
        StringFormatter.putText(binding.linkSound, "mBinding.soundEdt", hashMap, "sound");
        StringFormatter.putText(binding.linkStyle, "mBinding.styleEdt", hashMap, "style");
        StringFormatter.putText(binding.linkVibrate, "mBinding.vibrateEdt", hashMap, "vibrate");
        StringFormatter.putText(binding.linkItemId, "mBinding.itemIdEdt", hashMap, "item_id");
        StringFormatter.putText(binding.linkShowEndTime, "mBinding.showEndTimeEdt", hashMap, "show_end_time");
        StringFormatter.putText(binding.linkContent, "mBinding.contentEdt", hashMap, "content");
        StringFormatter.putText(binding.linkShowOccasion, "mBinding.showOccasionEdt", hashMap, "show_occasion");
        StringFormatter.putText(binding.linkLight, "mBinding.lightEdt", hashMap, "light");
        return hashMap;
    }

    /**
     * Sets no arguments, and bindView reads none either.
     */
    public static final LinkEditDialogFragment newInstance() {
        return new LinkEditDialogFragment();
    }
}
