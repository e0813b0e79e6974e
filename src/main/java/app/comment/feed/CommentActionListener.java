/*
 * Routes taps on comment feed items to the shared CommentInteractiveService. A like tap needs the
 * service's currentProduct: it first notifies the service's moreLoader callback, if one is set,
 * and then sends a tracking event. An avatar tap opens either the login screen or the author's
 * profile, and then records profile tracking. A feed tap restarts playback at the tapped position.
 */
package app.comment.feed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.uc.vidchat.business.comment.CommentInteractiveService;
import com.uc.vidchat.business.usercenter.login.LoginActivity;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;

import app.account.manager.AccountManager2;
import app.packages.CommonUtils;
import app.feed.usercenter.UserProfileOpener;

public class CommentActionListener implements CommentItemListener {

    public final CommentInteractiveService commentService;
    public final Context context;

    @Override
    public void onLikeClick(@NonNull View view, @NonNull AudioComment audioComment, int position, boolean like) {
        // With no current product the method does nothing: the callback is skipped and no tracking
        // is sent. A null moreLoader skips only the callback, and tracking still runs. The
        // tracking call also needs a non-null forum entity.
        VideoProduct product = commentService.currentProduct;
        if (product != null) {
            CommentInteractionCallback listener = commentService.moreLoader;
            if (listener != null) {
                listener.onLikeChanged(audioComment, product, like);
            }
        }
        if (product == null) {
            return;
        }
        // The tracking event is sent on every like tap with a current product, after the callback. Duration is scaled by
        // 1000, e.g. 12 becomes 12000.
        CommonUtils.trackControlEvent("page_vidchat_home", CommonUtils.buildVidchatKey("home", "video", "ll1"),
                "feed", like ? "comment_unlike" : "comment_like",
                commentService.currentProduct.getRecoId(), commentService.currentProduct.getItemId(), commentService.currentProduct.getItemType(),
                position, audioComment.getProvince(), commentService.currentProduct.getForumEntity().getId(), "0", audioComment.getCommentId(),
                0, audioComment.getDuration() * 1000);
    }

    @Override
    public void onAvatarClick(@NonNull View view,@NonNull AudioComment audioComment, int pos) {
        // fromUserId must be non-null, because equals is called on it.
        final String fromUserId = audioComment.getFromUserId();
        final AccountManager2 accountManager = AccountManager2.getInstance();
        // The login screen opens only when nobody is logged in and the author id equals
        // AccountManager2's stored user id. Every other case opens the author's profile.
        if (!accountManager.isLoggedIn() && fromUserId.equals(AccountManager2.Companion.getInstance().getUserId())) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            UserProfileOpener.openUserProfile(fromUserId);
        }

        // Profile tracking runs after either branch.
        commentService.trackCommentProfile(audioComment);
    }

    public CommentActionListener(CommentInteractiveService commentService, Context context) {
        this.commentService = commentService;
        this.context = context;
    }

    @Override
    public void onFeedClick(@NonNull View view, int pos) {
        // The tapped position is handed to the service, with CLICK as the trigger.
        commentService.updatePlayback(pos, PlayTrigger.CLICK);
    }
}
