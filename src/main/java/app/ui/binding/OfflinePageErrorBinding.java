package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.uc.vidchat.R;

/**
 * The offline error page (layout error_offline_page_dark) that the detail and recommend pages
 * include: a message and the retry button whose click the page sets.
 */
public class OfflinePageErrorBinding extends ViewsBinding {
  public final TextView messageText;
  public final TextView retryButton;

  public OfflinePageErrorBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    this.messageText = root.findViewById(R.id.messageView);
    this.retryButton = root.findViewById(R.id.retry_button);
    invalidateAll();
  }
}
