/*
 * Keeps the author avatar and nickname of comments shown in the service's adapter in step with the
 * account that onNext receives. Matching entries are edited in place, and then the whole list is
 * redrawn.
 */
package app.comment.feed;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.comment.CommentInteractiveService;
import com.uc.vidchat.model.entity.AudioComment;

import app.observer.SafeObserver;

/**
 *  监听账号状态，登录后更新评论列表中该用户评论的头像和昵称，并刷新列表
 */
public class AccountStatusObserver extends SafeObserver {

    public final CommentInteractiveService service;

    public AccountStatusObserver(CommentInteractiveService service) {
        this.service = service;
    }

    @Override
    public void onNext(Object o) {
        AccountInfo accountInfo = (AccountInfo) o;
        if (service.commentAdapter != null) {
            // Only status 1 or 2 edits comments. The redraw below runs for any status, as long as
            // the service holds an adapter.
            if (1 == accountInfo.getStatus()
                    || 2 == accountInfo.getStatus()) {
                for (AudioComment comment : service.commentAdapter.comments) {
                    // Authors are matched by exact user id, called on the comment side, so each
                    // comment needs a non-null author id.
                    if (comment.getFromUserId().equals(accountInfo.getUserId())) {
                        comment.setFromUserLogo(accountInfo.getAvatarUrl());
                        comment.setFromUserName(accountInfo.getNickName());
                    }
                }
            }
            service.commentAdapter.notifyDataSetChanged();
        }
    }
}
