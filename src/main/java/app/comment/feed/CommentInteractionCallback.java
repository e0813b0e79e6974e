/*
 * Receives like toggles on a comment together with its product, and product updates that carry a
 * scroll state.
 */
package app.comment.feed;

import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;

public interface CommentInteractionCallback {
    void onLikeChanged(AudioComment comment, VideoProduct product, boolean liked);
    void onProductUpdated(VideoProduct product, int scrollState);
}
