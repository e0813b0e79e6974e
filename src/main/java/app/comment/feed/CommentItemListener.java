/*
 * Callbacks for taps on a comment feed item, its like control and its avatar. Each handler
 * receives pos unchanged from the caller.
 */
package app.comment.feed;

import android.view.View;

import androidx.annotation.NonNull;

import com.uc.vidchat.model.entity.AudioComment;

public interface CommentItemListener {
    void onFeedClick(@NonNull View view, int pos);
    void onLikeClick(@NonNull View view, @NonNull AudioComment audioComment, int pos, boolean like);
    void onAvatarClick(@NonNull View view, @NonNull AudioComment audioComment, int pos);
}
