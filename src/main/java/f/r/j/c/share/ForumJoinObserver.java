/*
 * Handles the server's reply to a join request for one forum. A successful reply flips the forum's
 * joined flag. A failed reply or a network error shows a network toast and leaves the flag as it
 * was. In every case the forum is then broadcast through ForumJoinEventCenter, so listeners can
 * redraw from its current state.
 */
package f.r.j.c.share;

import com.uc.vidchat.model.api.protocol.StringResponse;
import com.uc.vidchat.model.entity.ForumEntity;

import app.observer.SafeObserver;
import app.base.toast.ToastUtil;
import com.garbeto.media.R;
import kotlin.jvm.internal.Intrinsics;

public final class ForumJoinObserver extends SafeObserver<StringResponse> {
    public final ForumEntity forumEntity;

    public ForumJoinObserver(ForumEntity forumEntity) {
        this.forumEntity = forumEntity;
    }

    @Override
    public void onError(Throwable e) {
        if (e != null) {
            // The superclass handler runs first, before the toast and the broadcast.
            super.onError(e);
            ToastUtil.INSTANCE.showToast(R.string.network_unavailable);
            ForumJoinEventCenter.Companion.getInstance().dispatchForumUpdate(this.forumEntity);
            return;
        }
        Intrinsics.checkNotNullParameter(e, "e");
        throw null;
    }

    @Override
    public void onNext(StringResponse stringResponse) {
        if (stringResponse != null) {
            // Any value other than 0 counts as joined, so both 1 and 2 flip to 0, and 0 flips to
            // 1.
            if (stringResponse.isSuccess()) {
                // Toggle the joined state
                this.forumEntity.setJoinInFlag(this.forumEntity.getJoinInFlag() == 0 ? 1 : 0);
            } else {
                ToastUtil.INSTANCE.showToast(R.string.network_unavailable);
            }
            ForumJoinEventCenter.Companion.getInstance().dispatchForumUpdate(this.forumEntity);
            return;
        }
        Intrinsics.checkNotNullParameter(stringResponse, "t");
        throw null;
    }
}
