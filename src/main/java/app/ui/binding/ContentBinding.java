/*
 * Typed data binding for the content layout. It holds the constraint root, the title text and the
 * action button that a concrete binding passes to the constructor, and `inflate` builds such a
 * binding through the data-binding inflater.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;

import com.uc.vidchat.R;

public abstract class ContentBinding extends ViewDataBinding {

    public final ConstraintLayout contentLayout;

    public final MaterialButton actionButton;

    public final AppCompatTextView titleText;

    public ContentBinding(Object bindingComponent, View view, int localFieldCount, ConstraintLayout constraintLayout, AppCompatTextView textView, MaterialButton button) {
        super(bindingComponent, view, localFieldCount);
        this.contentLayout = constraintLayout;
        this.titleText = textView;
        this.actionButton = button;
    }

    /**
     * Inflates `R.layout.content` with the default binding component. `attachToParent` decides
     * whether the new root view is added to `parent`.
     */
    public static ContentBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return (ContentBinding) ViewDataBinding.inflateInternal(inflater, R.layout.content, parent, attachToParent, DataBindingUtil.getDefaultComponent());
    }
}
