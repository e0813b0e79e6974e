/*
 * Writes a product's current quick-share count, formatted, into the holder's quick-share label;
 * unlike the download runnable, it only displays the count and does not change it.
 */
package app.feed.recommend;

import android.widget.TextView;

import com.uc.vidchat.model.entity.VideoProduct;

import f.r.j.c.share.CountFormatter;

public final class UpdateQuickShareRunnable implements Runnable {
    public final VideoFeedViewHolder holder;
    public final VideoProduct product;

    @Override // java.lang.Runnable
    public final void run() {
        TextView quickShare = this.holder.getBinding().zoneInteraction.quickShare;
        // The count is read when run executes, not when the runnable is built.
        quickShare.setText(CountFormatter.formatCount(this.product.getQuickShareCount()));
    }

    public UpdateQuickShareRunnable(VideoProduct product, VideoFeedViewHolder holder) {
        this.product = product;
        this.holder = holder;
    }
}
