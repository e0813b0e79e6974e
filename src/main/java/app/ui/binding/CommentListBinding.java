/*
 * Abstract binding for the comment-list layout. It exposes the list, the send button, the
 * container and the title text as final fields, each set once by the constructor from views that
 * the concrete subclass finds in the inflated hierarchy.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.business.comment.LimitedRecyclerView;

public abstract class CommentListBinding extends ViewDataBinding {
  public final LimitedRecyclerView commentList;

  public final MaterialButton sendButton;

  public final LinearLayoutCompat container;

  public final AppCompatTextView titleText;

  public CommentListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LimitedRecyclerView commentList, MaterialButton sendButton, LinearLayoutCompat container,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.commentList = commentList;
    this.sendButton = sendButton;
    this.container = container;
    this.titleText = titleText;
  }
}
