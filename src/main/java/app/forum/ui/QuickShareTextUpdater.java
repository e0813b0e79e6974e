/*
 * Sets the holder's quick share text view to the product's quick share count, formatted by
 * CountFormatter; unlike the download updater it only reads the count and leaves the model
 * unchanged.
 */
package app.forum.ui;

import android.widget.TextView;

import f.r.j.c.share.CountFormatter;
import com.uc.vidchat.model.entity.VideoProduct;
import kotlin.jvm.internal.Intrinsics;

public final class QuickShareTextUpdater implements Runnable {
    public final VideoProduct product;
    public final VideoFeedViewHolder viewHolder;

    @Override
    public final void run() {
        TextView textView = this.viewHolder.getBinding().priceText;
        Intrinsics.checkExpressionValueIsNotNull(textView, "binding.quickShare");
        textView.setText(CountFormatter.formatCount(this.product.getQuickShareCount()));
    }

    public QuickShareTextUpdater(VideoProduct videoProduct, VideoFeedViewHolder videoFeedViewHolder) {
        this.product = videoProduct;
        this.viewHolder = videoFeedViewHolder;
    }
}
