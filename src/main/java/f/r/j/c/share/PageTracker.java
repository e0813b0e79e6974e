/*
 * Defines the labels each tracked page supplies to analytics hits: a page name, a category and
 * several spm strings. It also offers a shared helper that copies a product's identifiers onto a
 * hit builder. ChatTracker, HomeTracker and VideoDetailTracker implement the getters, and callers
 * such as ShareTrackingListener read them while building hits.
 */
package f.r.j.c.share;

import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTHitBuilders;
import kotlin.jvm.internal.Intrinsics;

public abstract class PageTracker {
    public abstract String getCategory();

    public abstract String getFeedbackSpm();

    public abstract String getPageName();

    public abstract String getRight3Spm();

    public abstract String getRight4Spm();

    public abstract String getRight5Spm();

    public abstract String getToastSpm();

    /**
     * Both arguments must be non-null, and the product must have a forum entity, otherwise the
     * method throws. When the forum is missing, reco_id, item_id and item_type have already been
     * set, so the builder is left partly filled.
     */
    public final void fillProductProperties(VideoProduct videoProduct, UTHitBuilders.UTHitBuilder uTHitBuilder) {
        if (videoProduct == null) {
            Intrinsics.checkNotNullParameter(videoProduct, "videoProduct");
            throw null;
        } else if (uTHitBuilder != null) {
            uTHitBuilder.setProperty("reco_id", videoProduct.getRecoId());
            uTHitBuilder.setProperty("item_id", String.valueOf(videoProduct.getItemId()));
            uTHitBuilder.setProperty("item_type", String.valueOf(videoProduct.getItemType()));
            ForumEntity forumEntity = videoProduct.getForumEntity();
            if (forumEntity != null) {
                uTHitBuilder.setProperty("chat_id", String.valueOf(forumEntity.getId()));
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.checkNotNullParameter(uTHitBuilder, "builder");
            throw null;
        }
    }
}
