/*
 * Concrete two-way binding for the input dialog. The view model's value field drives the EditText
 * text and whether the button is enabled, its placeHolder field drives the hint, and an inverse
 * listener writes typed text back into value. Each source has a dirty bit: value 0x1, placeHolder
 * 0x2, view model 0x4 and full invalidation 0x8. executeBindings takes and clears the bits under
 * the lock, then re-reads and re-registers only the affected observables and updates the matching
 * views. A button click goes through mCallback1 to onItemClick, which dismisses the dialog and
 * reports the current value.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ListenerUtil;

import app.dialog.InputDialog;
import app.ui.listener.ClickListener;

public class InputDialogBindingImpl extends InputDialogBinding implements ClickListener.ItemClickHandler {

  public static final ViewDataBinding.IncludedLayouts sIncludes = null;
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // The hint view is located by id; the root, text field and button carry binding tags, which
    // the constructor clears once they are mapped.
    sViewsWithIds.put(R.id.input_hint, 3);
  }
  // views
  public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
  // listeners
  public final android.view.View.OnClickListener mCallback1;
  // Inverse Binding Event Handlers
  public androidx.databinding.InverseBindingListener textListener = new InputTextListener(this);

  public InputDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }
  private InputDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // A local field count of 2 gives the two observable slots used by updateRegistration: 0 for
      // value and 1 for placeHolder.
      super(bindingComponent, root, 2
        , (android.widget.Button) bindings[2]
        , (android.widget.EditText) bindings[1]
        , (com.uc.vidchat.common.widget.IconView) bindings[3]
        );
    this.button3.setTag(null);
    this.inputText.setTag(null);
    this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.mboundView0.setTag(null);
    root.setTag(androidx.databinding.library.R.id.dataBinding, this);
    // listeners
    mCallback1 = new ClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Only bit 3 is set, yet the masks 0xd and 0xe in executeBindings both include it, so a
        // full invalidation refreshes the text, enabled state and hint and also re-attaches the
        // listeners.
        mDirtyFlags = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
        if (1 == variableId) {
            setViewModel((InputDialog) variable);
        }
        else {
            variableSet = false;
        }
          return variableSet;
  }

  @Override
  public void setViewModel(InputDialog ViewModel) {
    // Assigns the field before raising bit 2, so the rebind that requestRebind schedules reads the
    // new object; id 1 is the same id setVariable accepts.
    this.viewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onValueChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        case 1 :
            return onPlaceHolderChanged((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
    }
    return false;
  }
  /**
   * Only fieldId 0 marks bit 0 and returns true; other field ids are ignored and return false.
   */
  public final boolean onValueChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelValue, int fieldId) {
      switch (fieldId) {
        case 0: {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        }
        return false;
  }
  /**
   * Same rule as onValueChanged, but marks bit 1, so only the hint is refreshed.
   */
  public final boolean onPlaceHolderChanged(androidx.databinding.ObservableField<java.lang.String> ViewModelPlaceHolder, int fieldId) {
      switch (fieldId) {
        case 0: {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        }
        return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    java.lang.String viewModelValueGet = null;
    InputDialog viewModel = this.viewModel;
    java.lang.String viewModelPlaceHolderGet = null;
    androidx.databinding.ObservableField<java.lang.String> viewModelValue = null;
    boolean viewModelValueGetTextTrimViewModelValueGetIsEmpty = false;
    androidx.databinding.ObservableField<java.lang.String> viewModelPlaceHolder = null;

    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    if ((dirtyFlags & 0xfL) != 0) {

        // Example: typing sets 0x1; 0x1 & 0xd is nonzero, so the text and enabled state are
        // recomputed, while 0x1 & 0xe is zero, so the hint is left alone.
        if ((dirtyFlags & 0xdL) != 0) {


                if (viewModel != null) {
                    // read viewModel.value
                    viewModelValue = viewModel.value;
                }
                // Re-registers slot 0 on the current field and drops the listener on any earlier
                // one; a null field only unregisters.
                updateRegistration(0, viewModelValue);


                // A missing field leaves the text null, which TextUtils.isEmpty treats as empty,
                // so the button is disabled; no trimming is done, so a single space enables it.
                if (viewModelValue != null) {
                    // read viewModel.value.get()
                    viewModelValueGet = viewModelValue.get();
                }


                // read TextUtils.isEmpty(viewModel.value.get())
                viewModelValueGetTextTrimViewModelValueGetIsEmpty = (TextUtils.isEmpty(viewModelValueGet));
                // read !TextUtils.isEmpty(viewModel.value.get())
                viewModelValueGetTextTrimViewModelValueGetIsEmpty = !viewModelValueGetTextTrimViewModelValueGetIsEmpty;
        }
        // Runs on bits 1, 2 or 3, so a new view model or a full invalidation also refreshes the
        // hint.
        if ((dirtyFlags & 0xeL) != 0) {


                if (viewModel != null) {
                    // read viewModel.placeHolder
                    viewModelPlaceHolder = viewModel.placeHolder;
                }
                updateRegistration(1, viewModelPlaceHolder);


                if (viewModelPlaceHolder != null) {
                    // read viewModel.placeHolder.get()
                    viewModelPlaceHolderGet = viewModelPlaceHolder.get();
                }
        }
    }
    // batch finished
    if ((dirtyFlags & 0xdL) != 0) {

        this.button3.setEnabled(viewModelValueGetTextTrimViewModelValueGetIsEmpty);
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputText, viewModelValueGet);
    }
    // Listeners are wired only on a full invalidation (bit 3), not on every value change.
    if ((dirtyFlags & 0x8L) != 0) {

        this.button3.setOnClickListener(mCallback1);
        TextView view = this.inputText;
        InverseBindingListener listener = textListener;
        androidx.databinding.adapters.TextViewBindingAdapter.TextChangeWatcher newWatcher;
        if (listener == null) {
            newWatcher = null;
        } else {
            newWatcher = new androidx.databinding.adapters.TextViewBindingAdapter.TextChangeWatcher(null, null, listener, null);
        }
        // swap the text watcher tracked on inputText
        TextWatcher oldWatcher = ListenerUtil.trackListener(view, newWatcher, androidx.databinding.library.baseAdapters.R.id.textWatcher);
        // trackListener stores the new watcher under the textWatcher tag and returns the one
        // stored before, which is removed here, so repeated full rebinds leave a single watcher on
        // inputText.
        if (oldWatcher != null) {
            view.removeTextChangedListener(oldWatcher);
        }
        if (newWatcher != null) {
            view.addTextChangedListener(newWatcher);
        }
    }
    if ((dirtyFlags & 0xeL) != 0) {

        // A missing view model or placeHolder field passes null, which clears the hint.
        this.inputText.setHint(viewModelPlaceHolderGet);
    }
  }
  // Listener Stub Implementations
  @Override
  public final void onItemClick(int sourceId , android.view.View callbackArg_0) {
    // localize variables for thread safety
    // viewModel
    InputDialog viewModel = this.viewModel;
    // viewModel != null
    boolean viewModelJavaLangObjectNull = false;
    // viewModel.listener != null
    boolean viewModelListenerJavaLangObjectNull = false;



    // sourceId is not checked: any click routed here dismisses the dialog first and then reports
    // to the listener if one is set.
    viewModelJavaLangObjectNull = (viewModel) != (null);
    if (viewModelJavaLangObjectNull) {


        viewModel.dismiss();


        viewModelListenerJavaLangObjectNull = (viewModel.listener) != (null);
        if (viewModelListenerJavaLangObjectNull) {




            // Reports the text held in value, which the inverse listener keeps in step with
            // inputText, together with the fixed arguments 3 and 0.
            viewModel.listener.onResult(3, viewModel.value.get(), 0);
        }
    }
  }
  // dirty flag
  public long mDirtyFlags = 0xffffffffffffffffL;
  /* flag mapping
      flag 0 (0x1L): viewModel.value
      flag 1 (0x2L): viewModel.placeHolder
      flag 2 (0x4L): viewModel
      flag 3 (0x8L): null
    flag mapping end*/
}
