/*
 * Stops the holder's download Lottie animation from looping once a download ends, whether it
 * succeeds or fails; progress updates are ignored.
 */
package app.feed.recommend;

import com.airbnb.lottie.LottieAnimationView;

import app.download.DownloadListener;

public final class DownloadProgressListener implements DownloadListener {
    public final VideoFeedViewHolder holder;

    @Override // app.download.DownloadListener
    public void onProgress(long currentSize, long totalSize) {
    }

    @Override // app.download.DownloadListener
    public void onSuccess(String path) {
        LottieAnimationView lottieAnimationView = this.holder.getBinding().zoneInteraction.downloadLottie;
        // A repeat count of zero ends the looping after the current pass instead of stopping the
        // animation at once.
        lottieAnimationView.setRepeatCount(0);
    }

    @Override // app.download.DownloadListener
    public void onError(Throwable e) {
        LottieAnimationView lottieAnimationView = this.holder.getBinding().zoneInteraction.downloadLottie;
        lottieAnimationView.setRepeatCount(0);
    }

    public DownloadProgressListener(VideoFeedViewHolder holder) {
        this.holder = holder;
    }
}
