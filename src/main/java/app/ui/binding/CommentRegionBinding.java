package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.google.android.material.button.MaterialButton;
import com.uc.vidchat.business.comment.LimitedRecyclerView;

/**
 * The comment region layout's binding under the name that the pages that include it use; its
 * views are CommentListBinding's.
 */
public abstract class CommentRegionBinding extends CommentListBinding {
  public CommentRegionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LimitedRecyclerView commentList, MaterialButton sendButton, LinearLayoutCompat container,
      AppCompatTextView titleText) {
    super(_bindingComponent, _root, _localFieldCount, commentList, sendButton, container, titleText);
  }
}
