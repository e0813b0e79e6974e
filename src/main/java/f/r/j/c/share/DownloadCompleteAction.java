/*
 * Finishes a download's bookkeeping when run: it clears the product's downloading flag and, if the
 * product has a video URL, asks the helper to drop the listener registered for that URL.
 */
package f.r.j.c.share;

import com.uc.vidchat.model.entity.VideoProduct;

import io.reactivex.functions.Action;

public final class DownloadCompleteAction implements Action {
    public final VideoShareHelper helper;
    public final VideoProduct videoProduct;

    public DownloadCompleteAction(VideoShareHelper videoShareHelper, VideoProduct videoProduct) {
        this.helper = videoShareHelper;
        this.videoProduct = videoProduct;
    }

    @Override
    public final void run() {
        this.videoProduct.setDownloading(false);
        String videoUrl = this.videoProduct.getVideoUrl();
        // Without a URL there is no listener key, so only the flag is cleared.
        if (videoUrl != null) {
            this.helper.removeUrlListener(videoUrl);
        }
    }
}
