/*
 * Publishes the result of a specify-video-list request into the repository's resourceFromSpecial
 * holder as a resource of one video rather than a list. An error becomes an error resource
 * carrying the exception text and no data.
 */
package app.feed.holder;

import app.feed.state.Resource;

import com.uc.vidchat.model.entity.VideoProduct;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class SpecifyVideoListObserver implements SingleObserver {
  public final VideoFeedRepository repository;

  public SpecifyVideoListObserver(VideoFeedRepository repository) {
    this.repository = repository;
  }

  @Override public void onSubscribe(Disposable d) {
  }

  /**
   * Only the first video is published; an empty list is published as an error resource.
   */
  @Override public void onSuccess(Object t) {
    // The unchecked cast assumes the single emits a List of VideoProduct; any other value type
    // throws ClassCastException here.
    List<VideoProduct> videoProducts = (List) t;
    if (videoProducts.isEmpty()) {
      repository.resourceFromSpecial.setValue(
          Resource.error("IFlowServer.getSpecifyVideoListFeed() onSuccess, empty list", null));
      return;
    }
    repository.resourceFromSpecial.setValue(Resource.success(videoProducts.get(0)));
  }

  @Override public void onError(Throwable e) {
    repository.resourceFromSpecial.setValue(
        Resource.error(
            new StringBuilder("IFlowServer.getSpecifyVideoListFeed() onError, ")
                .append(e.toString())
                .toString(), null
        ));
  }
}
