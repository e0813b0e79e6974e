/*
 * Adds one to a video's download count in the model, then shows the new count, formatted by
 * CountFormatter, in the holder's download text view whenever the runnable is executed.
 */
package app.forum.ui;

import android.widget.TextView;

import f.r.j.c.share.CountFormatter;
import com.uc.vidchat.model.entity.VideoProduct;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadCountUpdater implements Runnable {
    public final VideoProduct product;
    public final VideoFeedViewHolder viewHolder;

    @Override
    public final void run() {
        VideoProduct videoProduct = this.product;
        // The model is changed before the text is set, so the view shows the incremented value;
        // running this twice adds two.
        videoProduct.setDownloadCount(videoProduct.getDownloadCount() + 1);
        TextView textView = this.viewHolder.getBinding().download;
        Intrinsics.checkExpressionValueIsNotNull(textView, "binding.download");
        textView.setText(CountFormatter.formatCount(this.product.getDownloadCount()));
    }

    public DownloadCountUpdater(VideoProduct videoProduct, VideoFeedViewHolder videoFeedViewHolder) {
        this.product = videoProduct;
        this.viewHolder = videoFeedViewHolder;
    }
}
