/*
 * Shows text passed in the fragment arguments under the key "content" and connects the action
 * button to DebugInfoClickListener. onCreateView inflates and stores the binding, and
 * onViewCreated then fills it in, so it needs that binding and throws without it. Arguments are
 * required: if they are absent, onViewCreated throws a NullPointerException.
 */
package com.uc.vidchat.business.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import app.debug.DebugInfoClickListener;
import app.core.base.BaseVideoHolder;
import com.platform.app.databinding.FragmentDebugInfoBinding;
import app.prefs2.AppPreferences;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class DebugInfoFragment extends BaseVideoHolder {
  public FragmentDebugInfoBinding binding;
  /**
   * Null when the arguments have no "content" entry; TextView then shows empty text.
   */
  public String content;

  public HashMap cache;

  /**
   * Empties the cache map when one exists; called twice from onDestroyView.
   */
  @Override
  public void bindVideo() {
	if (this.cache != null) {
	  this.cache.clear();
	}

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (inflater == null) {
	  Intrinsics.checkNotNullParameter(inflater, "inflater");
	  throw null;
	} else {
	  FragmentDebugInfoBinding newBinding = FragmentDebugInfoBinding.inflate(inflater, container, false);
	  newBinding.setLifecycleOwner(this);
	  Intrinsics.checkExpressionValueIsNotNull(newBinding, "FragmentDebugInfoBinding\u2026bugInfoFragment\n        }");
	  this.binding = newBinding;
	  ViewDataBinding root = this.binding;
	  if (root != null) {
		return root.mRoot;
	  } else {
		Intrinsics.throwUninitializedPropertyAccessException("binding");
		throw null;
	  }
	}
  }

  @Override
  public void onDestroyView() {
	// same effect as the base fragment's onDestroyView()
	super.onDestroyView();
	this.bindVideo();
	this.bindVideo();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
	if (view == null) {
	  Intrinsics.checkNotNullParameter(view, "view");
	  throw null;
	} else {
	  Bundle arguments = this.getArguments();
	  // A fragment created without arguments fails here instead of showing an empty screen.
	  if (arguments != null) {
		this.content = arguments.getString("content");
		AppPreferences.getString("7da7a15d6717eb9306bf21436c00f4cb");
		FragmentDebugInfoBinding current = this.binding;
		if (current != null) {
		  TextView contentText = current.contentText;
		  Intrinsics.checkExpressionValueIsNotNull(contentText, "binding.contentText");
		  contentText.setText(this.content);
		  current = this.binding;
		  if (current != null) {
			current.actionButton.setOnClickListener(new DebugInfoClickListener(this));
		  } else {
			Intrinsics.throwUninitializedPropertyAccessException("binding");
			throw null;
		  }
		} else {
		  Intrinsics.throwUninitializedPropertyAccessException("binding");
		  throw null;
		}
	  } else {
		Intrinsics.throwNpe();
		throw null;
	  }
	}
  }
}
