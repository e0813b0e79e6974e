/*
 * Handles the reply to a join or leave request for one forum: on success it flips the entity's
 * join flag, on failure it shows a toast, and in both cases it broadcasts the entity through
 * ForumJoinEventCenter so listeners can refresh.
 */
package app.forum.ui;

import com.uc.vidchat.R;
import app.base.toast.ToastUtil;
import app.observer.SafeObserver;
import f.r.j.c.share.ForumJoinEventCenter;
import com.uc.vidchat.model.api.protocol.StringResponse;
import com.uc.vidchat.model.entity.ForumEntity;
import kotlin.jvm.internal.Intrinsics;

public final class JoinForumObserver extends SafeObserver<StringResponse> {
    public final ForumEntity forumEntity;

    @Override
    public void onNext(StringResponse stringResponse) {
        Intrinsics.checkParameterIsNotNull(stringResponse, "stringResponse");
        if (stringResponse.isSuccess()) {
            // Flips between 0 and 1; a flag holding any other value becomes 0.
            this.forumEntity.setJoinInFlag(this.forumEntity.getJoinInFlag() == 0 ? 1 : 0);
        } else {
            ToastUtil.INSTANCE.showToast(R.string.join_forum_fail);
        }
        ForumJoinEventCenter.Companion.getInstance().dispatchForumUpdate(this.forumEntity);
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        super.onError(e);
        // On error the flag is unchanged, so the broadcast carries the state from before the
        // request.
        ForumJoinEventCenter.Companion.getInstance().dispatchForumUpdate(this.forumEntity);
        ToastUtil.INSTANCE.showToast(R.string.join_forum_fail);
    }

    public JoinForumObserver(ForumEntity forumEntity) {
        this.forumEntity = forumEntity;
    }
}
