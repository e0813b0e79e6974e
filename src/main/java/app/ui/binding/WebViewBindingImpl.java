/*
 * Pushes a ReaderViewModel's LiveData into a reader screen: the title goes to the toolbar, the
 * progress goes to the web view and progress bar, and the scroll position goes to the web view.
 * setViewModel and each LiveData change set a bit in mDirtyFlags. executeBindings snapshots the
 * bits, rereads and re-registers only the LiveData whose mask matches, then writes the matching
 * views. Bit 0x10 (invalidateAll) and bit 0x8 (a new model) reach all three masks.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.reader.state.ReaderViewModel;

public class WebViewBindingImpl extends WebViewBindingBase {

	public static final ViewDataBinding.IncludedLayouts sIncludes = null;
	/**
	 * With no id map, mapBindings finds all four views through their layout tags: the root in slot
	 * 0, the toolbar in 1, the web view in 2 and the progress bar in 3.
	 */
	public static final android.util.SparseIntArray sViewsWithIds = null;

	// views
	public final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

	public WebViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent,
			View root) {
		this(bindingComponent, root,
				mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
	}

	private WebViewBindingImpl(
			androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// 3 local fields: progress (0), title (1) and scrollY (2), registered in that order below.
		super(bindingComponent, root, 3
				, (androidx.appcompat.widget.Toolbar) bindings[1]
				, (com.uc.vidchat.business.reader.DefaultWebView) bindings[2]
				, (android.widget.ProgressBar) bindings[3]
		);
		this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
		this.rootLayout.setTag(null);
		this.toolbar.setTag(null);
		this.webView.setTag(null);
		this.progressBar.setTag(null);
		root.setTag(androidx.databinding.library.R.id.dataBinding, this);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// 0x10 lies in all three read masks (0x19, 0x1a, 0x1c), which forces a full reread on
			// the next pass.
			mDirtyFlags = 0x10L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean setVariable(int variableId, Object variable) {
		boolean variableSet = true;
		if (6 == variableId) {
			setViewModel((ReaderViewModel) variable);
		} else {
			// Any id other than 6 returns false, so the caller learns the variable is not used
			// here.
			variableSet = false;
		}
		return variableSet;
	}

	@Override
	public void setViewModel(ReaderViewModel ViewModel) {
		this.mViewModel = ViewModel;
		synchronized (this) {
			// 0x8 is part of all three masks (0x19, 0x1a, 0x1c), so a new model rereads progress,
			// title and scrollY.
			mDirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(6);
		super.requestRebind();
	}

	@Override
	public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			// localFieldId follows the updateLiveDataRegistration indexes: 0 progress, 1 title, 2
			// scrollY.
			case 0:
				return onProgressChanged((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object,
						fieldId);
			case 1:
				return onTitleChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
			case 2:
				return onScrollYChanged((androidx.lifecycle.MutableLiveData<java.lang.Integer>) object,
						fieldId);
		}
		return false;
	}

	public final boolean onProgressChanged(
			androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelProgress, int fieldId) {
		// A LiveData value change arrives with fieldId 0, and returning true makes the base class
		// schedule a rebind; any other fieldId is ignored.
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					// 0x1 appears only in mask 0x19, so only the progress views are refreshed.
					mDirtyFlags |= 0x1L;
				}
				return true;
			}
		}
		return false;
	}

	public final boolean onTitleChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelTitle,
			int fieldId) {
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					// 0x2 appears only in mask 0x1a, so only the toolbar title is refreshed.
					mDirtyFlags |= 0x2L;
				}
				return true;
			}
		}
		return false;
	}

	public final boolean onScrollYChanged(
			androidx.lifecycle.MutableLiveData<java.lang.Integer> ViewModelScrollY, int fieldId) {
		switch (fieldId) {
			case 0: {
				synchronized (this) {
					// 0x4 appears only in mask 0x1c, so only the web view's scroll position is
					// refreshed.
					mDirtyFlags |= 0x4L;
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void executeBindings() {
		long dirtyFlags = 0;
		synchronized (this) {
			// Snapshots and clears the flags under the lock; a change that arrives during the pass
			// sets fresh bits and leads to another rebind.
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelProgress = null;
		androidx.lifecycle.LiveData<java.lang.String> viewModelTitle = null;
		ReaderViewModel viewModel = mViewModel;
		java.lang.String viewModelTitleGetValue = null;
		java.lang.Integer viewModelScrollYGetValue = null;
		androidx.lifecycle.MutableLiveData<java.lang.Integer> viewModelScrollY = null;
		java.lang.Integer viewModelProgressGetValue = null;
		int viewModelProgressGetValueInt0 = 0;
		boolean viewModelProgressGetValueInt0Int100 = false;

		if ((dirtyFlags & 0x1fL) != 0) {

			if ((dirtyFlags & 0x19L) != 0) {

				if (viewModel != null) {
					// read viewModel.progress
					viewModelProgress = viewModel.getProgress();
				}
				// Registration runs even when the model is null, so a null model drops the
				// observer on the previous progress LiveData.
				updateLiveDataRegistration(0, viewModelProgress);


				// read safeUnbox(viewModel.progress.getValue())
				viewModelProgressGetValue = (viewModelProgress != null) ? viewModelProgress.getValue()
						: null;
				// safeUnbox turns a null Integer into 0, so a missing model or unset progress
				// yields 0, and 0 is below 100, which keeps the progress bar visible.
				viewModelProgressGetValueInt0 = androidx.databinding.ViewDataBinding.safeUnbox(
						viewModelProgressGetValue);

				// read safeUnbox(viewModel.progress.getValue()) < 100
				viewModelProgressGetValueInt0Int100 = (viewModelProgressGetValueInt0) < (100);
			}
			if ((dirtyFlags & 0x1aL) != 0) {

				if (viewModel != null) {
					// read viewModel.title
					viewModelTitle = viewModel.getTitle();
				}
				// Index 1 here matches case 1 in onFieldChange, which routes title changes to bit
				// 0x2.
				updateLiveDataRegistration(1, viewModelTitle);


				// read viewModel.title.getValue()
				viewModelTitleGetValue = (viewModelTitle != null) ? viewModelTitle.getValue() : null;
			}
			if ((dirtyFlags & 0x1cL) != 0) {

				if (viewModel != null) {
					// read viewModel.scrollY
					viewModelScrollY = viewModel.getScrollY();
				}
				updateLiveDataRegistration(2, viewModelScrollY);


				// read viewModel.scrollY.getValue()
				viewModelScrollYGetValue = (viewModelScrollY != null) ? viewModelScrollY.getValue()
						: null;
			}
		}
		if ((dirtyFlags & 0x1aL) != 0) {
			// A null title, from a missing model or an unset LiveData, is passed straight to the
			// toolbar.
			this.toolbar.setTitle(viewModelTitleGetValue);
		}
		if ((dirtyFlags & 0x19L) != 0) {
			// The web view receives the progress LiveData object itself, not its unboxed value.
			com.uc.vidchat.business.reader.DefaultWebView.setProgress(this.webView,
					viewModelProgress);
			this.progressBar.setProgress(viewModelProgressGetValueInt0);
			// Example: progress 40 sets the bar to 40 and passes true to setVisible; progress 100
			// or more passes false.
			app.view.adapter.ViewAdaptersKt.setVisible(this.progressBar,
					viewModelProgressGetValueInt0Int100);
		}
		if ((dirtyFlags & 0x1cL) != 0) {
			// As with progress, the web view receives the scrollY LiveData itself. The call runs
			// only when the scroll bit, the model bit or the full-refresh bit is set.
			com.uc.vidchat.business.reader.DefaultWebView.setScrollY(this.webView,
					viewModelScrollY);
		}
	}
	// dirty flag
	public long mDirtyFlags = 0xffffffffffffffffL;

	/* flag mapping
	    flag 0 (0x1L): viewModel.progress
	    flag 1 (0x2L): viewModel.title
	    flag 2 (0x4L): viewModel.scrollY
	    flag 3 (0x8L): viewModel
	    flag 4 (0x10L): null
	  flag mapping end*/
}
