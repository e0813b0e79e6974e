/*
 * Binds the debug screen's views to a fragment and a view model. It pushes four observable values
 * into the views and routes clicks and checkbox changes back to those two objects. Each change
 * sets a bit in `dirtyFlags`: 1, 2, 4 and 8 for the observables in slots 0 to 3, 16 for the
 * fragment, 32 for the view model and 64 for a full invalidation. `executeBindings` later takes
 * and clears the bits and refreshes only the views whose mask matches. Every listener carries a
 * numeric id that comes back through `onItemClick` or `handleCheckedChange`, which forward it only
 * when the target variable is set.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.debug.DebugViewModel;
import app.ui.listener.CheckedListener;
import app.ui.listener.ClickListener;

import com.uc.vidchat.R;
import com.uc.vidchat.business.debug.DebugFragment;

/**
 * Implements both callback interfaces itself, so this one object is the target of every
 * `ClickListener` and `CheckedListener` built in the constructor.
 */
public class DebugFragmentBindingImpl extends DebugFragmentBinding implements ClickListener.ItemClickHandler, CheckedListener.CheckedChangeTarget {

    public static final ViewDataBinding.IncludedLayouts includes = null;

    /**
     * Maps view ids to their slot in the array that `mapBindings` fills. The constructor reads
     * these slots, 16 to 19, together with the lower ones.
     */
    public static final SparseIntArray viewsWithIds;

    static {
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.gotoDetailLabel, 16);
        viewsWithIds.put(R.id.spinner, 17);
        viewsWithIds.put(R.id.nsrvCheckBox, 18);
        viewsWithIds.put(R.id.switchBtn, 19);
    }

    /**
     * Starts with every bit set, but the constructor's `invalidateAll` replaces that with 64.
     * Every read and write holds the object's monitor, so `executeBindings` can take and clear the
     * bits in one step.
     */
    public long dirtyFlags = -1L;

    public final NestedScrollView scrollView;

    public final AppCompatTextView statusText;

    /**
     * Each listener field is created once in the constructor with its own id. It is attached to
     * its view only during a full rebind (bit 64).
     */
    public final View.OnClickListener combineInputsListener;

    public final AppCompatButton combineInputsButton;

    public final View.OnClickListener jallaniaCheckListener;

    public final AppCompatButton jallaniaCheckButton;

    public final View.OnClickListener runDiagnosticsListener;

    public final AppCompatButton runDiagnosticsButton;

    public final AppCompatButton fetchTestDataButton;

    public final View.OnClickListener fetchTestDataListener;

    public final CompoundButton.OnCheckedChangeListener enabledCheckListener;

    public final CompoundButton.OnCheckedChangeListener switchCheckListener;

    public final View.OnClickListener inputWorkNumberListener;

    public final View.OnClickListener jsDebugPageListener;

    public final View.OnClickListener goListener;

    public final View.OnClickListener initPushListener;

    public final AppCompatButton initPushButton;

    public final View.OnClickListener showDialogListener;

    public final AppCompatButton clearLogDirsButton;

    public final View.OnClickListener clearLogDirsListener;

    public final AppCompatButton showDialogButton;

    public final AppCompatButton testNotificationButton;

    public final View.OnClickListener testNotificationListener;

    public final View.OnClickListener clearAppDataListener;

    public final AppCompatButton clearAppDataButton;

    public DebugFragmentBindingImpl(DataBindingComponent component, View scrollView) {
        // `mapBindings` fills an array of 20 slots from the view tree under the root. Views listed
        // in `viewsWithIds` land at the indices given there.
        this(component, scrollView, mapBindings(component, scrollView, 20, includes, viewsWithIds));
    }

    private DebugFragmentBindingImpl(DataBindingComponent component, View scrollView, Object[] bindings) {
        // Slot 0 is the root scroll view. The 4 passed on is the number of observable registration
        // slots that `updateRegistration` uses in `executeBindings`. The parent class receives the
        // views from slots 1, 2, 4 and 14 to 19.
        super(component, scrollView, 4, (AppCompatEditText) bindings[16], (AppCompatButton) bindings[1], (AppCompatButton) bindings[2], (AppCompatButton) bindings[4], (AppCompatCheckBox) bindings[14], (AppCompatButton) bindings[18], (AppCompatButton) bindings[19], (AppCompatSpinner) bindings[17], (AppCompatCheckBox) bindings[15]);
        // Clearing the tags removes the markers the layout used to place views into slots, so the
        // views carry no tag afterwards.
        this.go.setTag(null);
        this.goJSDebugPage.setTag(null);
        this.inputWorkNumber.setTag(null);
        this.enableLogCheckBox.setTag(null);
        this.scrollView = (NestedScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.runDiagnosticsButton = (AppCompatButton) bindings[10];
        this.runDiagnosticsButton.setTag(null);
        this.clearLogDirsButton = (AppCompatButton) bindings[11];
        this.clearLogDirsButton.setTag(null);
        this.clearAppDataButton = (AppCompatButton) bindings[12];
        this.clearAppDataButton.setTag(null);
        this.fetchTestDataButton = (AppCompatButton) bindings[13];
        this.fetchTestDataButton.setTag(null);
        this.statusText = (AppCompatTextView) bindings[3];
        this.statusText.setTag(null);
        this.jallaniaCheckButton = (AppCompatButton) bindings[5];
        this.jallaniaCheckButton.setTag(null);
        this.testNotificationButton = (AppCompatButton) bindings[6];
        this.testNotificationButton.setTag(null);
        this.showDialogButton = (AppCompatButton) bindings[7];
        this.showDialogButton.setTag(null);
        this.combineInputsButton = (AppCompatButton) bindings[8];
        this.combineInputsButton.setTag(null);
        this.initPushButton = (AppCompatButton) bindings[9];
        this.initPushButton.setTag(null);
        this.enableNetworkCheckBox.setTag(null);
        // Storing this binding on the root under the data-binding tag lets
        // `DataBindingUtil.getBinding` return it from that view.
        scrollView.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // The ids given here are the ones switched on in `onItemClick` (1 to 12) and
        // `handleCheckedChange` (13, 14). Changing an id means changing both places.
        this.enabledCheckListener = new CheckedListener(this, 13);
        this.clearAppDataListener = new ClickListener(this, 11);
        this.runDiagnosticsListener = new ClickListener(this, 9);
        this.showDialogListener = new ClickListener(this, 6);
        this.jallaniaCheckListener = new ClickListener(this, 4);
        this.jsDebugPageListener = new ClickListener(this, 2);
        this.switchCheckListener = new CheckedListener(this, 14);
        this.fetchTestDataListener = new ClickListener(this, 12);
        this.clearLogDirsListener = new ClickListener(this, 10);
        this.initPushListener = new ClickListener(this, 8);
        this.combineInputsListener = new ClickListener(this, 7);
        this.testNotificationListener = new ClickListener(this, 5);
        this.inputWorkNumberListener = new ClickListener(this, 3);
        this.goListener = new ClickListener(this, 1);
        // Marks everything dirty, so the first pass reads all observables and attaches all
        // listeners.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long flags;
        // Copies and clears the bits under the lock. A change that lands during the rest of this
        // method then sets new bits and triggers another pass instead of being lost.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        DebugFragment fragment = this.fragment;
        DebugViewModel viewModel = this.viewModel;
        boolean enabledFlag;
        boolean enableLog;
        String statText;
        boolean networkEnabled;

        // 0x6f is 64|32|8|4|2|1, so any observable change, a new view model or a full rebind needs
        // reading. Example: after only `setViewModel`, `flags` is 32, which matches all four inner
        // masks, so every observable is fetched from the new model and registered.
        if ((flags & 0x6fL) != 0L) {
            networkEnabled = true;
            // 0x61 is 64|32|1: the busy flag is re-read on a full rebind, on a new view model or
            // on its own change notice.
            if ((flags & 0x61L) != 0L) {
                ObservableBoolean enabled;
                if (viewModel != null) {
                    enabled = viewModel.getBusy();
                } else {
                    enabled = null;
                }
                // Registering in slot 0 routes this observable's change events to `onFieldChange`
                // with `localFieldId` 0. Passing null drops the earlier registration, so an old
                // view model stops driving the views.
                updateRegistration(0, enabled);
                // the buttons stay enabled while the value is missing or false
                enabledFlag = enabled != null ? !enabled.get() : true;
            } else {
                // This default never reaches a view, because the matching write below checks the
                // same mask.
                enabledFlag = false;
            }
            if ((flags & 0x62L) != 0L) {
                ObservableField<Boolean> booleanObservableField;
                if (viewModel != null) {
                    booleanObservableField = viewModel.getFirstToggleState();
                } else {
                    booleanObservableField = null;
                }
                updateRegistration(1, booleanObservableField);
                // `safeUnbox` turns a null Boolean into false, so an unset first toggle leaves
                // `enableLogCheckBox` unchecked.
                enableLog = safeUnbox(booleanObservableField != null ? booleanObservableField.get() : null);
            } else {
                enableLog = false;
            }
            if ((flags & 0x64L) != 0L) {
                ObservableField<String> stringObservableField;
                if (viewModel != null) {
                    stringObservableField = viewModel.getFeedUrl();
                } else {
                    stringObservableField = null;
                }
                // Slot 2 links the feed url field to `onChangeLabel` through `onFieldChange`.
                updateRegistration(2, stringObservableField);
                if (stringObservableField != null) {
                    statText = stringObservableField.get();
                } else {
                    statText = null;
                }
            } else {
                statText = null;
            }
            // `networkEnabled` starts true and drops to false unless the second toggle holds true.
            // A null field or a null value gives false.
            if ((flags & 0x68L) != 0L) {
                ObservableField<Boolean> booleanObservableField;
                if (viewModel != null) {
                    booleanObservableField = viewModel.getSecondToggleState();
                } else {
                    booleanObservableField = null;
                }
                updateRegistration(3, booleanObservableField);
                if (!safeUnbox(booleanObservableField != null ? booleanObservableField.get() : null)) {
                    networkEnabled = false;
                }
            } else {
                networkEnabled = false;
            }
        } else {
            enabledFlag = false;
            enableLog = false;
            statText = null;
            networkEnabled = false;
        }
        // listeners are attached only when every binding was invalidated
        if ((0x40L & flags) != 0L) {
            this.go.setOnClickListener(this.goListener);
            this.goJSDebugPage.setOnClickListener(this.jsDebugPageListener);
            this.inputWorkNumber.setOnClickListener(this.inputWorkNumberListener);
            this.enableLogCheckBox.setOnCheckedChangeListener(this.enabledCheckListener);
            this.runDiagnosticsButton.setOnClickListener(this.runDiagnosticsListener);
            this.clearLogDirsButton.setOnClickListener(this.clearLogDirsListener);
            this.clearAppDataButton.setOnClickListener(this.clearAppDataListener);
            this.fetchTestDataButton.setOnClickListener(this.fetchTestDataListener);
            this.jallaniaCheckButton.setOnClickListener(this.jallaniaCheckListener);
            this.testNotificationButton.setOnClickListener(this.testNotificationListener);
            this.showDialogButton.setOnClickListener(this.showDialogListener);
            this.combineInputsButton.setOnClickListener(this.combineInputsListener);
            this.initPushButton.setOnClickListener(this.initPushListener);
            this.enableNetworkCheckBox.setOnCheckedChangeListener(this.switchCheckListener);
        }
        // Each write below uses the same mask as its read above, so only views whose source
        // changed are touched. Example: a busy change sets bit 1, `flags` is 1, and only the two
        // buttons' enabled states are rewritten.
        if ((flags & 0x62L) != 0L) {
            // Calls `setChecked` only on a mismatch, so a rebind does not write back the state the
            // box already shows. When it does change the box, the checked listener fires and
            // reaches `onCheckChanged`.
            if (this.enableLogCheckBox.isChecked() != enableLog) {
                this.enableLogCheckBox.setChecked(enableLog);
            }
        }
        if ((flags & 0x61L) != 0L) {
            // Diagnostics and test-data fetching are the two buttons that turn off while busy is
            // true.
            this.runDiagnosticsButton.setEnabled(enabledFlag);
            this.fetchTestDataButton.setEnabled(enabledFlag);
        }
        if ((flags & 0x64L) != 0L) {
            // The adapter skips the write when `statusText` already shows the same text.
            TextViewBindingAdapter.setText(this.statusText, statText);
        }
        if ((flags & 0x68L) != 0L) {
            // Same mismatch check as for the log box; a change here fires `switchCheckListener`
            // with id 14.
            if (this.enableNetworkCheckBox.isChecked() != networkEnabled) {
                this.enableNetworkCheckBox.setChecked(networkEnabled);
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit, including 16 from `setFragment` alone, counts as pending.
        synchronized (this) {
            long flags = this.dirtyFlags;
            if (flags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 64 rather than OR-ing it in: bit 64 is inside every mask, so smaller pending
            // bits add nothing. `requestRebind` then schedules `executeBindings`.
            this.dirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public final void onItemClick(int id, View view) {
        boolean eventHandler;
        DebugViewModel model;
        // The id comes from the `ClickListener` built in the constructor. Only id 1 goes to the
        // fragment; ids 2 to 12 call the matching view model method. A click while the target is
        // null, or any other id, does nothing.
        switch (id) {
            default:
                eventHandler = false;
                break;
            case 1:
                // The field is read at click time, so a fragment set after the listeners were
                // attached is still reached.
                DebugFragment fragment = this.fragment;
                eventHandler = false;
                if (fragment != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    fragment.openReader();
                    return;
                }
                return;
            case 2:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.openReader();
                    return;
                }
                return;
            case 3:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.showInputDialog();
                    return;
                }
                return;
            case 4:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.runJallaniaCheck();
                    return;
                }
                return;
            case 5:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.sendTestNotification();
                    return;
                }
                return;
            case 6:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.showDialog();
                    return;
                }
                return;
            // Case order has no effect here, since each case returns on its own; id 9 runs
            // diagnostics.
            case 9:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.runDiagnostics();
                    return;
                }
                return;
            case 7:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.combineInputs();
                    return;
                }
                return;
            case 8:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.initPushService();
                    return;
                }
                return;
            case 10:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.clearLogDirs();
                    return;
                }
                return;
            case 11:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.clearAppData();
                    return;
                }
                return;
            case 12:
                model = this.viewModel;
                eventHandler = false;
                if (model != null) {
                    eventHandler = true;
                }
                if (eventHandler) {
                    model.fetchTestData();
                    return;
                }
                return;
        }
    }

    public final void handleCheckedChange(int id, CompoundButton compoundButton, boolean value) {
        DebugViewModel viewModel;
        // Ids 13 (`enableLogCheckBox`) and 14 (`enableNetworkCheckBox`) call the same
        // `onCheckChanged`. The `compoundButton` passed along is what tells the two apart, and a
        // null view model drops the change.
        switch (id) {
            default:
                break;
            case 13:
                viewModel = this.viewModel;
                if (viewModel == null) {
                    return;
                }
                viewModel.onCheckChanged(compoundButton, value);
                return;
            case 14:
                viewModel = this.viewModel;
                if (viewModel == null) {
                    return;
                }
                viewModel.onCheckChanged(compoundButton, value);
                return;
        }
    }

    @Override
    public void setFragment(DebugFragment fragment) {
        this.fragment = fragment;
        // Bit 16 lies outside every mask in `executeBindings`, so the rebind requested here
        // refreshes no view. The fragment is only used when a click arrives.
        synchronized (this) {
            this.dirtyFlags = this.dirtyFlags | 16;
        }
        // 2 is the variable id that `setVariable` maps to `setFragment`.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setViewModel(DebugViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 32 is in all four read masks, so the next pass re-reads and re-registers every
            // observable from the new model.
            this.dirtyFlags = this.dirtyFlags | 32;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // `localFieldId` is the slot passed to `updateRegistration`: 0 busy, 1 first toggle, 2
        // feed url, 3 second toggle. Returning true lets the base class schedule a rebind; false
        // ignores the event.
        switch (localFieldId) {
            default:
                return false;
            case 0:
                return onChangeEnabled((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeChecked((ObservableField<Boolean>) object, fieldId);
            case 2:
                return onChangeLabel((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeSwitched((ObservableField<Boolean>) object, fieldId);
        }
    }

    public final boolean onChangeEnabled(ObservableBoolean observableBoolean, int fieldId) {
        // `fieldId` 0 means the whole observable changed, which is how a plain `ObservableBoolean`
        // or `ObservableField` reports a `set`. Any other id leaves the flags alone.
        switch (fieldId) {
            default:
                return false;
            case 0:
                synchronized (this) {
                    this.dirtyFlags = this.dirtyFlags | 1L;
                }
                return true;
        }
    }

    /**
     * Bit 2 selects only the `enableLogCheckBox` refresh in the next pass.
     */
    public final boolean onChangeChecked(ObservableField<Boolean> observableField, int fieldId) {
        switch (fieldId) {
            default:
                return false;
            case 0:
                synchronized (this) {
                    this.dirtyFlags = this.dirtyFlags | 2L;
                }
                return true;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Returns false for any id other than 2 or 6, telling the caller the variable does not
        // belong to this layout.
        switch (variableId) {
            default:
                return false;
            case 2:
                setFragment((DebugFragment) value);
                return true;
            case 6:
                setViewModel((DebugViewModel) value);
                return true;
        }
    }

    /**
     * Bit 4 limits the next pass to rewriting `statusText`.
     */
    public final boolean onChangeLabel(ObservableField<String> observableField, int fieldId) {
        switch (fieldId) {
            default:
                return false;
            case 0:
                synchronized (this) {
                    this.dirtyFlags = this.dirtyFlags | 4L;
                }
                return true;
        }
    }

    /**
     * Bit 8 limits the next pass to updating the `enableNetworkCheckBox` state.
     */
    public final boolean onChangeSwitched(ObservableField<Boolean> observableField, int fieldId) {
        switch (fieldId) {
            default:
                return false;
            case 0:
                synchronized (this) {
                    this.dirtyFlags = this.dirtyFlags | 8L;
                }
                return true;
        }
    }
}
