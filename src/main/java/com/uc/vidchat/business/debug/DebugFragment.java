/*
 * Builds the debug screen from a data binding and a view model made by the injected
 * viewModelFactory, which must be set before onCreateView runs. onCreateView stores the binding
 * and view model, and every other method reads them, throwing if that has not happened yet.
 * onViewCreated then preselects the current environment in a spinner and connects the spinner and
 * two buttons to outside listeners. switchEnvironment changes the build type, re-initializes the
 * cipher codec and points the shared CmsManager at the matching host before asking it for a
 * resource count. openReader starts ReaderActivity with the typed URL.
 */
package com.uc.vidchat.business.debug;

import androidx.lifecycle.ViewModelProviders;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.uc.vidchat.R;
import com.uc.vidchat.business.reader.ReaderActivity;

import app.debug.DebugSpinnerListener;
import app.debug.DebugViewModel;
import app.debug.RebootResultConsumer;
import app.core.base.BaseVideoHolder;
import app.ui.binding.DebugFragmentBinding;
import app.packages.CommonUtils;
import app.cms.CmsManager;
import app.config2.DynamicConfig;
import app.security2.SecureCipher;

import com.uber.autodispose.ObservableSubscribeProxy;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.DebugClickListener;

public final class DebugFragment extends BaseVideoHolder {
  public DebugViewModel debugViewModel;
  public DebugFragmentBinding binding;
  /**
   * Cleared when the view is destroyed.
   */
  public boolean active;

  /**
   * Must be injected before onCreateView, which throws an uninitialized-property exception when
   * this is null.
   */
  public ViewModelProvider.Factory viewModelFactory;

  public HashMap cache;

  /**
   * Only empties the cache map, and does nothing when the map is null; onDestroyView calls it.
   */
  @Override
  public void bindVideo() {
	if (this.cache != null) {
	  this.cache.clear();
	}
  }

  /**
   * Reads the text field, so it throws if onCreateView has not yet stored the binding.
   */
  public final void openReader() {
	DebugFragmentBinding binding = this.binding;
	if (binding == null) {
	  Intrinsics.throwUninitializedPropertyAccessException("binding");
	  throw null;
	}
	AppCompatEditText editText = binding.inputText;
	Intrinsics.checkExpressionValueIsNotNull(editText, "binding.inputText");
	String url = String.valueOf(editText.getText());
	Intent intent = new Intent(this.getActivity(), ReaderActivity.class);
	Bundle bundle = new Bundle();

	// An empty field falls back to the test address of the setting, so the reader always gets a URL.
	bundle.putString("PAGE_URL", CommonUtils.isEmpty(url) ? DynamicConfig.get("debug_reader_url", "http://203.0.113.10:8080/example/") : url);
	intent.putExtras(bundle);
	this.startActivity(intent);
  }

  public final void switchEnvironment(String env) {
	if (env == null) {
	  Intrinsics.checkNotNullParameter(env, "env");
	  throw null;
	}

	// The new environment is stored before the codec is re-initialized and before the CMS host is
	// chosen.
	CommonUtils.buildType = env;
	Context context = CommonUtils.get();
	Intrinsics.checkExpressionValueIsNotNull(context, "ApplicationContext.get()");
	SecureCipher.Codec.init(context, null, CommonUtils.isReleaseBuild());

	// The match ignores case: "Release" reads the "debug_cms_host" setting, while any other value,
	// such as "test", reads "debug_cms_staging_host".
	String url = "release".equalsIgnoreCase(env) ? DynamicConfig.get("debug_cms_host", "https://content.example") : DynamicConfig.get("debug_cms_staging_host", "http://staging.example");
	CmsManager cms = CmsManager.getInstance();
	// The host is set on the shared CmsManager instance before its resource count is requested
	// below.
	cms.configKey = url;

	// results are delivered on the main thread and disposed with this fragment's lifecycle
	Object proxy = cms.getResourceCount().observeOn(AndroidSchedulers.mainThread()).as(com.uber.autodispose.AutoDispose.autoDisposable(com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider.from(this)));
	// The consumer gets this fragment and the chosen env, so it can act on the result for that
	// environment.
	RebootResultConsumer consumer = new RebootResultConsumer<>(this, env);
	((ObservableSubscribeProxy) proxy).subscribe(consumer);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	if (inflater == null) {
	  Intrinsics.checkNotNullParameter(inflater, "inflater");
	  throw null;
	}

	// The view model comes from ViewModelProviders.of(this, ...), so it is scoped to this fragment
	// and kept across configuration changes.
	ViewModelProvider.Factory factory = this.viewModelFactory;
	if (factory != null) {
	  ViewModel viewModel = ViewModelProviders.of(this, factory).get(DebugViewModel.class);
	  Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th\u2026ider).get(VM::class.java)");
	  this.debugViewModel = (DebugViewModel) viewModel;
	  DebugFragmentBinding newBinding = DebugFragmentBinding.inflate(inflater, container, false);
	  // Giving the binding a lifecycle owner lets LiveData used in the layout update the views.
	  newBinding.setLifecycleOwner(this);
	  DebugViewModel model = this.debugViewModel;
	  if (model != null) {
		newBinding.setViewModel(model);
		// The layout gets both the view model and the fragment, so its expressions can call either
		// one.
		newBinding.setFragment(this);
		Intrinsics.checkExpressionValueIsNotNull(newBinding, "FragmentDebugBinding.inf\u2026s@DebugFragment\n        }");
		this.binding = newBinding;
		model = this.debugViewModel;
		if (model != null) {
		  // The binding is stored before the view model receives the fragment, so getBinding
		  // already succeeds from this point on.
		  model.bindFragment(this);
		  ViewDataBinding root = this.binding;
		  if (root != null) {
			return root.mRoot;
		  }

		  Intrinsics.throwUninitializedPropertyAccessException("binding");
		  throw null;
		} else {
		  Intrinsics.throwUninitializedPropertyAccessException("debugViewModel");
		  throw null;
		}
	  } else {
		Intrinsics.throwUninitializedPropertyAccessException("debugViewModel");
		throw null;
	  }
	} else {
	  Intrinsics.throwUninitializedPropertyAccessException("viewModelFactory");
	  throw null;
	}
  }

  @Override
  public void onDestroyView() {
	// same effect as the base fragment's onDestroyView()
	super.onDestroyView();
	// Clears the cache both before and after active is reset; any calls that follow this view see
	// active as false.
	this.bindVideo();
	this.active = false;
	this.bindVideo();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
	if (view == null) {
	  Intrinsics.checkNotNullParameter(view, "view");
	  throw null;
	}

	DebugFragmentBinding current = this.binding;
	if (current == null) {
	  Intrinsics.throwUninitializedPropertyAccessException("binding");
	  throw null;
	}
	Spinner spinEnvironment = current.spinEnvironment;
	Intrinsics.checkExpressionValueIsNotNull(spinEnvironment, "binding.spinEnvironment");
	spinEnvironment.setOnItemSelectedListener(new DebugSpinnerListener(this));

	// Worked example: with buildType "RELEASE" and entries {"test", "release"}, the match ignores
	// case and stops at index 1. With no match, or an empty build type, the first entry is
	// selected.
	String buildType = CommonUtils.getBuildType();
	String[] envArray = this.getResources().getStringArray(R.array.debug_environments);

	// preselect the entry matching the current environment, else the first one
	int selection = 0;
	search:
	if (CommonUtils.isNotEmpty(buildType)) {

	  Intrinsics.checkExpressionValueIsNotNull(envArray, "envArray");
	  int count = envArray.length;

	  for (int index = 0; index < count; ++index) {
		if (StringsKt.equals(buildType, envArray[index], true)) {
		  selection = index;
		  // Leaves the labeled if block, which skips the reset to 0 below.
		  break search;
		}
	  }

	  // Reached only when the loop finds no entry matching the build type.
	  selection = 0;
	}

	current = this.binding;
	if (current == null) {
	  Intrinsics.throwUninitializedPropertyAccessException("binding");
	  throw null;
	}
	current.spinEnvironment.setSelection(selection);
	current = this.binding;
	if (current != null) {
	  // One listener class serves both buttons; code 0 marks the clear-cache button and code 1 the
	  // reset button.
	  current.clearCacheButton.setOnClickListener(new DebugClickListener(0, this));
	  current = this.binding;
	  if (current != null) {
		current.resetButton.setOnClickListener(new DebugClickListener(1, this));
		return;
	  }

	  Intrinsics.throwUninitializedPropertyAccessException("binding");
	  throw null;
	} else {
	  Intrinsics.throwUninitializedPropertyAccessException("binding");
	  throw null;
	}
  }

  /**
   * Static accessors let outside listeners read the binding and the view model. Each throws if
   * called before onCreateView.
   */
  public static final DebugFragmentBinding getBinding(DebugFragment fragment) {
	DebugFragmentBinding binding = fragment.binding;
	if (binding != null) {
	  return binding;
	} else {
	  Intrinsics.throwUninitializedPropertyAccessException("binding");
	  throw null;
	}
  }

  public static final DebugViewModel getViewModel(DebugFragment fragment) {
	DebugViewModel model = fragment.debugViewModel;
	if (model != null) {
	  return model;
	} else {
	  Intrinsics.throwUninitializedPropertyAccessException("debugViewModel");
	  throw null;
	}
  }
}
