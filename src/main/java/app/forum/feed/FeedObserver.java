/*
 * Takes the result of one feed request and publishes it into the repository's result LiveData. A
 * successful list is published as a success, and a failure as an error whose message carries the
 * throwable's text, with no data.
 */
package app.forum.feed;

import com.uc.vidchat.model.entity.VideoProduct;

import app.feed.state.Resource;

import io.reactivex.disposables.Disposable;
import io.reactivex.SingleObserver;

import java.util.List;

public class FeedObserver
    implements SingleObserver<List<VideoProduct>> {
    private final VideoFeedRepository repository;

    public FeedObserver(VideoFeedRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(List<VideoProduct> videoProducts) {
        repository.result.setValue(Resource.success(videoProducts));






        // This is set only after a successful load, in milliseconds since the epoch, so it keeps
        // the repository's initial -1 until a first load succeeds.
        repository.lastSuccessTime = System.currentTimeMillis();
    }

    @Override
    public void onError(Throwable e) {
        repository.result.setValue(Resource.error("IFlowServer onError, " + e, null));
    }
}
