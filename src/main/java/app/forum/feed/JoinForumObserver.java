/*
 * Handles the reply to a join or leave request for one forum. A successful reply flips the forum's
 * join flag, and any other reply shows a failure toast. Either way, the forum is republished to
 * the repository's LiveData and through ForumJoinEventCenter so that every listener redraws from
 * it.
 */
package app.forum.feed;

import com.uc.vidchat.R;
import com.uc.vidchat.model.api.protocol.StringResponse;
import com.uc.vidchat.model.entity.ForumEntity;

import app.observer.SafeObserver;
import app.base.toast.ToastUtil;
import f.r.j.c.share.ForumJoinEventCenter;

@SuppressWarnings("rawtypes")
public class JoinForumObserver extends SafeObserver {

  private final VideoFeedRepository repository;
  private final com.uc.vidchat.model.entity.ForumEntity forum;

  public JoinForumObserver(VideoFeedRepository repository, ForumEntity forum) {
    this.repository = repository;
    this.forum = forum;
  }

  @Override
  public void onNext(Object response) {
    if (((StringResponse) response).isSuccess()) {

      // The flag flips as 0 to 1, while 1 or any other non-zero value becomes 0.
      forum.setJoinInFlag(forum.getJoinInFlag() == 0 ? 1 : 0);
    } else {

      ToastUtil.INSTANCE.showToast(R.string.join_forum_fail);
    }
    repository.forumLiveData.setValue(forum);

    ForumJoinEventCenter.Companion.getInstance().dispatchForumUpdate(forum);
  }

  @Override
  public void onError(Throwable error) {
    // The forum goes out unchanged here, so listeners redraw from the flag it already held.
    super.onError(error);
    repository.forumLiveData.setValue(forum);
    ForumJoinEventCenter.Companion.getInstance().dispatchForumUpdate(forum);
    ToastUtil.INSTANCE.showToast(R.string.join_forum_fail);
  }
}
