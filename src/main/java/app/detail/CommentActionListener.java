/*
 * Routes taps on a comment item to the comment service. An avatar tap opens the author's profile,
 * or the login screen when the comment is the current user's own and they are not logged in. Like
 * taps are forwarded to the load-more listener and tracked. Feed taps play the tapped comment.
 */
package app.detail;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.uc.vidchat.business.detail.CommentInteractiveService;
import com.uc.vidchat.business.usercenter.login.LoginActivity;
import com.uc.vidchat.model.entity.AudioComment;

import app.account.manager.AccountManager2;
import app.comment.feed.CommentItemListener;
import app.comment.feed.PlayTrigger;
import app.packages.CommonUtils;
import app.feed.usercenter.UserProfileOpener;

public class CommentActionListener implements CommentItemListener {
    public final Context context;
    public final CommentInteractiveService service;

    public CommentActionListener(CommentInteractiveService commentInteractiveService, Context context) {
        service = commentInteractiveService;
        this.context = context;
    }

    @Override
    public void onAvatarClick(View view, AudioComment audioComment, int position) {
        // Both conditions must hold to show login. A signed-out tap on someone else's comment
        // still opens that profile.
        if (!AccountManager2.getInstance().loggedIn && audioComment.getFromUserId().equals(AccountManager2.Companion.getInstance().getUserId())) {
            Intent intent = new Intent(context, LoginActivity.class);
            context.startActivity(intent);
        } else {
            UserProfileOpener.openUserProfile(audioComment.getFromUserId());
        }
        // The profile click is reported whichever screen was opened.
        service.reportCommentProfileClick(audioComment);
    }

    @Override
    public void onLikeClick(View view, AudioComment audioComment, int position, boolean like) {
        // Forwarding needs both a current product and a load-more listener, while the tracking
        // below needs only the product. A like can therefore be tracked without being forwarded.
        if (!(service.currentProduct == null || service.loadMoreListener == null)) {
            service.loadMoreListener.onLikeChanged(audioComment, service.currentProduct, like);
        }
        // like picks the event name. The comment duration is multiplied by 1000, e.g. 3 becomes
        // 3000.
        if (service.currentProduct != null) {
            // The list position, the comment's province and its id go with the product's reco,
            // item, type and forum ids.
            CommonUtils.trackControlEvent("page_vidchat_video_detail", CommonUtils.buildVidchatKey("video_detail", "video", "ll1"), "feed", like ? "comment_unlike" : "comment_like", service.currentProduct.getRecoId(), service.currentProduct.getItemId(), service.currentProduct.getItemType(), position, audioComment.getProvince(), service.currentProduct.getForumEntity().getId(), "0", audioComment.getCommentId(), 0, audioComment.getDuration() * 1000);
        }
    }

    @Override
    public void onFeedClick(View view, int position) {
        // Plays the comment at that position, marked as a click-triggered play.
        service.playComment(position, PlayTrigger.CLICK);
    }
}
