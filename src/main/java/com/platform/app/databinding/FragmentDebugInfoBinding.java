package com.platform.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.R;

/**
 * Binding of the layout fragment_debug_info: the text view contentText and the button
 * actionButton. The layout binds no expressions.
 */
public class FragmentDebugInfoBinding extends ViewDataBinding {
  public final TextView contentText;

  public final View actionButton;

  public FragmentDebugInfoBinding(View root) {
	super(null, root, 0);
	this.contentText = root.findViewById(R.id.content_text);
	this.actionButton = root.findViewById(R.id.action_button);
  }

  public static FragmentDebugInfoBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
	View view = inflater.inflate(R.layout.fragment_debug_info, root, false);
	if (attachToRoot && root != null) {
	  root.addView(view);
	}
	return new FragmentDebugInfoBinding(view);
  }

  @Override
  public boolean setVariable(int variableId, Object value) {
	return false;
  }

  @Override
  public boolean hasPendingBindings() {
	return false;
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public void executeBindings() {
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
	return false;
  }
}
