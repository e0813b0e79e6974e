/*
 * Publishes the recommend-feed request result into the repository. A list on success becomes a
 * success resource; an error becomes an error resource with the exception text and no data. In
 * both cases, when ColdBootTracker.restart is set, the request end time is marked.
 */
package app.feed.holder;

import app.attribution.ColdBootTracker;
import app.feed.state.Resource;

import com.uc.vidchat.model.entity.VideoProduct;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class RecommendFeedObserver implements SingleObserver {
  public final VideoFeedRepository repository;

  public RecommendFeedObserver(VideoFeedRepository repository) {
    this.repository = repository;
  }

  @Override public void onSubscribe(Disposable d) {
  }

  @Override public void onSuccess(Object t) {
    List<VideoProduct> videoProducts = (List) t;
    repository.resourceVideoProducts.setValue(Resource.success(videoProducts));
    // Records when the last successful load finished; a failure leaves it unchanged.
    repository.preTimestamp = System.currentTimeMillis();

    if (ColdBootTracker.restart) {
      ColdBootTracker.markTime("request_end");
    }
  }

  @Override public void onError(Throwable e) {
    repository.resourceVideoProducts.setValue(Resource.error(
        new StringBuilder("IFlowServer.getRecommendVideoFeed() onError, ")
            .append(e.toString())
            .toString(), null
    ));

    if (ColdBootTracker.restart) {
      ColdBootTracker.markTime("request_end");
    }
  }
}
