/*
 * Focus handler for profile-editing fields, reading views through the binding of a
 * ProfileEditInitializer owner. Selector 0 serves the name field and selector 1 serves the
 * description field. On each focus change, the matching delete icon is shown or set to GONE. On
 * focus loss, the field and its icon are also deselected. Only the description branch additionally
 * clears the edit field's focus, and other selectors throw when focus changes.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import app.profile.avatar.ProfileEditInitializer;

import kotlin.jvm.internal.Intrinsics;

public final class FocusToggleListener implements View.OnFocusChangeListener {
    public final int selector;
    public final Object owner;

    public FocusToggleListener(int selector, final Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        int i = this.selector;
        if (i != 0) {
            if (i != 1) {
                // A NullPointerException here means the listener was built with a selector other
                // than 0 or 1.
                throw null;
            }
            ImageView imageView = ((ProfileEditInitializer) owner).binding.descDelete;
            Intrinsics.checkNotNullExpressionValue(imageView, "descDelete");
            // The delete icon is visible only while the field has focus; GONE takes no layout
            // space.
            imageView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            // Focus loss resets both selected states, so neither view stays selected once focus
            // moves away.
            if (!hasFocus) {
                ((ProfileEditInitializer) owner).binding.descEdit.clearFocus();
                EditText editText = ((ProfileEditInitializer) owner).binding.descEdit;
                Intrinsics.checkNotNullExpressionValue(editText, "descEdit");
                editText.setSelected(false);
                ImageView deleteView = ((ProfileEditInitializer) owner).binding.descDelete;
                Intrinsics.checkNotNullExpressionValue(deleteView, "descDelete");
                deleteView.setSelected(false);
            }
        } else {
            ImageView imageView = ((ProfileEditInitializer) owner).binding.nameDelete;
            Intrinsics.checkNotNullExpressionValue(imageView, "nameDelete");
            // The same visibility rule as the description branch, applied to the name delete icon.
            imageView.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            // Unlike the description branch, this branch does not clear the name field's focus;
            // only the selected states are reset.
            if (!hasFocus) {
                EditText editText = ((ProfileEditInitializer) owner).binding.nameEdit;
                Intrinsics.checkNotNullExpressionValue(editText, "nameEdit");
                editText.setSelected(false);
                ImageView deleteView = ((ProfileEditInitializer) owner).binding.nameDelete;
                Intrinsics.checkNotNullExpressionValue(deleteView, "nameDelete");
                deleteView.setSelected(false);
            }
        }
    }
}
