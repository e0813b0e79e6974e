/*
 * Binds the views of layout fragment_debug_info: a text view and a button, both looked up by id in
 * the root view.
 */
package com.platform.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;

import app.ui.binding.ViewsBinding;

import com.uc.vidchat.R;

/** The debug info page (layout fragment_debug_info): the info text and its action button. */
public class FragmentDebugInfoBinding extends ViewsBinding {
  public final TextView contentText;
  public final Button actionButton;

  public FragmentDebugInfoBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    // findViewById returns null for an id the layout lacks, which would leave that field null.
    this.contentText = root.findViewById(R.id.content_text);
    this.actionButton = root.findViewById(R.id.action_button);
    invalidateAll();
  }

  /**
   * Inflates through DataBindingUtil, which returns this binding type for that layout.
   */
  public static FragmentDebugInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    return DataBindingUtil.inflate(inflater, R.layout.fragment_debug_info, parent, attachToParent);
  }
}
