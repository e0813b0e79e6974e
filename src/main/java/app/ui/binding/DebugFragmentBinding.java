/*
 * Abstract binding for the debug screen layout. It exposes its nine views as final fields, among
 * them a text input, several buttons, two check boxes and an environment spinner, all set once by
 * the constructor. It also holds the fragment and the view model as binding variables, whose
 * setters a concrete subclass must implement. inflate builds the binding from the debug_fragment
 * layout through the library's default component.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.uc.vidchat.business.debug.DebugFragment;

import app.debug.DebugViewModel;

public abstract class DebugFragmentBinding extends ViewDataBinding {
  public final AppCompatEditText inputText;

  public final AppCompatButton go;

  public final AppCompatButton goJSDebugPage;

  public final AppCompatButton inputWorkNumber;

  public final AppCompatCheckBox enableLogCheckBox;

  public final AppCompatButton clearCacheButton;

  public final AppCompatButton resetButton;

  public final AppCompatSpinner spinEnvironment;

  public final AppCompatCheckBox enableNetworkCheckBox;

  /**
   * Written by the subclass's setFragment; null until that is called.
   */
  public DebugFragment fragment;

  /**
   * Written by the subclass's setViewModel; null until that is called.
   */
  public DebugViewModel viewModel;

  public DebugFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatEditText inputText, AppCompatButton go, AppCompatButton goJSDebugPage,
      AppCompatButton inputWorkNumber, AppCompatCheckBox enableLogCheckBox,
      AppCompatButton clearCacheButton, AppCompatButton resetButton,
      AppCompatSpinner spinEnvironment, AppCompatCheckBox enableNetworkCheckBox) {
    super(_bindingComponent, _root, _localFieldCount);
    this.inputText = inputText;
    this.go = go;
    this.goJSDebugPage = goJSDebugPage;
    this.inputWorkNumber = inputWorkNumber;
    this.enableLogCheckBox = enableLogCheckBox;
    this.clearCacheButton = clearCacheButton;
    this.resetButton = resetButton;
    this.spinEnvironment = spinEnvironment;
    this.enableNetworkCheckBox = enableNetworkCheckBox;
  }

  public abstract void setFragment(DebugFragment fragment);

  public abstract void setViewModel(DebugViewModel viewModel);

  /**
   * root supplies layout params for the inflated view; when attachToRoot is true the view is also
   * added to root.
   */
  public static DebugFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.debug_fragment, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
