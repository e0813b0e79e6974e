/*
 * Receives forum join-state changes. When the changed forum is the one attached to the holder's
 * bound product, it copies the new join flag onto that forum and refreshes the holder's join
 * button.
 */
package app.feed.recommend;

import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

import f.r.j.c.share.ForumJoinEventCenter;

public final class ForumJoinListener implements ForumJoinEventCenter.ForumJoinListener {
    public final VideoFeedViewHolder holder;

    @Override // f.r.j.c.share.ForumJoinEventCenter.ForumJoinListener
    public void onForumChanged(ForumEntity changedForum) {
        VideoProduct videoProduct = this.holder.getBinding().product;
        if (videoProduct != null) {
            ForumEntity forumEntity = videoProduct.getForumEntity();
            // Forums are matched by id, so a separate object for the same forum still updates this
            // one; a product with no forum, or with a different forum, is left alone.
            if (forumEntity != null && changedForum.getId() == forumEntity.getId()) {
                forumEntity.setJoinInFlag(changedForum.getJoinInFlag());
                this.holder.refreshJoinButton(true);
                return;
            }
            return;
        }
    }

    public ForumJoinListener(VideoFeedViewHolder holder) {
        this.holder = holder;
    }
}
