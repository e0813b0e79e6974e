/*
 * Holds the views of a comment panel layout for a binding subclass. The constructor takes four
 * views by position and keeps only the container as a public field; the inherited class supplies
 * the binding lifecycle.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.business.comment.LimitedRecyclerView;

public abstract class CommentsBindingBase extends ViewDataBinding {

  public final LinearLayoutCompat commentContainer;

  public CommentsBindingBase(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialButton addSubButton, LinearLayoutCompat commentContainer,
      LimitedRecyclerView recyclerView, AppCompatTextView title) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentContainer = commentContainer;
  }
}
