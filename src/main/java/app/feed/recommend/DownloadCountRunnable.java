/*
 * Adds one to a product's download count and writes the formatted new total into the holder's
 * download label, so the model and the visible text change together.
 */
package app.feed.recommend;

import android.widget.TextView;

import com.uc.vidchat.model.entity.VideoProduct;

import f.r.j.c.share.CountFormatter;

public final class DownloadCountRunnable implements Runnable {
    public final VideoFeedViewHolder holder;
    public final VideoProduct product;

    @Override // java.lang.Runnable
    public final void run() {
        VideoProduct videoProduct = this.product;
        // The count is stored before it is formatted, so the label gets the new value; for
        // example, 41 becomes 42 and the label shows 42.
        videoProduct.setDownloadCount(videoProduct.getDownloadCount() + 1L);
        TextView download = this.holder.getBinding().zoneInteraction.download;
        download.setText(CountFormatter.formatCount(this.product.getDownloadCount()));
    }

    public DownloadCountRunnable(VideoProduct product, VideoFeedViewHolder holder) {
        this.product = product;
        this.holder = holder;
    }
}
