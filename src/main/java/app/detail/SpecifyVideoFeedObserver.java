/*
 * Delivers a single-video feed result into the repository's result LiveData. The first product of
 * the list becomes a success Resource. An error becomes an error Resource whose message is the
 * call name plus the throwable's text, with null data.
 */
package app.detail;

import com.uc.vidchat.model.entity.VideoProduct;

import app.feed.state.Resource;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

final class SpecifyVideoFeedObserver implements SingleObserver<List<VideoProduct>> {

    private final VideoDetailRepository repository;

    SpecifyVideoFeedObserver(final VideoDetailRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(List<VideoProduct> videoProducts) {
        repository.result.setValue(Resource.success(videoProducts.get(0)));
    }

    @Override
    public void onError(Throwable e) {
        String errorText = "IFlowServer.getSpecifyVideoListFeed() onError, " +
                e.toString();
        repository.result.setValue(Resource.error(errorText, null));
    }
}
