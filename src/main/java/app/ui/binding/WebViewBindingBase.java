/*
 * Holds the toolbar, web view and progress bar of a reader screen plus its ReaderViewModel. The
 * subclass implements setViewModel to store the model and schedule the rebind that pushes the
 * model's values into these views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import app.reader.state.ReaderViewModel;
import com.uc.vidchat.business.reader.DefaultWebView;

public abstract class WebViewBindingBase extends ViewDataBinding {

	public final Toolbar toolbar;

	public final DefaultWebView webView;

	public final ProgressBar progressBar;

	public ReaderViewModel mViewModel;

	public WebViewBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
			Toolbar toolbar, DefaultWebView webView, ProgressBar progressBar) {
		super(_bindingComponent, _root, _localFieldCount);
		this.toolbar = toolbar;
		this.webView = webView;
		this.progressBar = progressBar;
	}

	public abstract void setViewModel(ReaderViewModel viewModel);
}
