/*
 * Keeps the visible comment list in step with account changes. When the account status is 1 or 2,
 * every loaded comment written by this user gets the current avatar and nickname.
 */
package app.detail;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.detail.CommentInteractiveService;
import com.uc.vidchat.model.entity.AudioComment;

import app.observer.SafeObserver;

public class CommentAccountObserver extends SafeObserver<AccountInfo> {
    public final CommentInteractiveService service;

    public CommentAccountObserver(CommentInteractiveService commentInteractiveService) {
        service = commentInteractiveService;
    }

    @Override
    public void onNext(AccountInfo accountInfo) {
        // Refresh the avatar and nickname on the current user's comments
        if (service.commentAdapter != null && (1 == accountInfo.getStatus() || 2 == accountInfo.getStatus())) {
            boolean changed = false;
            for (AudioComment audioComment : service.commentAdapter.comments) {
                if (audioComment.getFromUserId().equals(accountInfo.getUserId())) {
                    audioComment.setFromUserLogo(accountInfo.getAvatarUrl());
                    audioComment.setFromUserName(accountInfo.getNickName());
                    changed = true;
                }
            }
            // The adapter is notified once after the loop, and only if at least one comment
            // belonged to the user.
            if (changed) {
                service.commentAdapter.notifyDataSetChanged();
            }
        }
    }
}
