/*
 * Download listener that stops the holder's download Lottie animation from looping once a download
 * ends, whether it succeeds or fails; progress updates are ignored.
 */
package app.forum.ui;

import com.airbnb.lottie.LottieAnimationView;

import app.download.DownloadListener;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadProgressCallback implements DownloadListener {
    public final VideoFeedViewHolder viewHolder;

    @Override
    public void onSuccess(String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        LottieAnimationView lottieAnimationView = this.viewHolder.getBinding().downloadAnimation;
        Intrinsics.checkExpressionValueIsNotNull(lottieAnimationView, "binding.downloadLottie");
        // A repeat count of zero only ends looping; it does not cancel or hide the animation view.
        lottieAnimationView.setRepeatCount(0);
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        LottieAnimationView lottieAnimationView = this.viewHolder.getBinding().downloadAnimation;
        Intrinsics.checkExpressionValueIsNotNull(lottieAnimationView, "binding.downloadLottie");
        // Failure is handled exactly like success, so there is no separate error cue on the
        // animation here.
        lottieAnimationView.setRepeatCount(0);
    }

    /**
     * Progress is not shown, so the animation keeps looping until onSuccess or onError runs.
     */
    @Override
    public void onProgress(long current, long total) {
    }

    public DownloadProgressCallback(VideoFeedViewHolder videoFeedViewHolder) {
        this.viewHolder = videoFeedViewHolder;
    }
}
