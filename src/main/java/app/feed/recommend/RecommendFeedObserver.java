/*
 * Takes the single result of a recommend-feed request and reports it through the repository's
 * result LiveData. A list becomes a success resource and stamps the request time in the feed
 * state, while any error becomes an error resource with no data.
 */
package app.feed.recommend;

import android.util.Log;

import app.feed.state.Resource;

import com.uc.vidchat.model.entity.VideoProduct;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import java.util.List;

public final class RecommendFeedObserver implements SingleObserver {
    @Override
    public void onSubscribe(Disposable d)  {
    }

    @Override
    public void onSuccess(Object o)  {
        // An empty list is still published as a success.
        List<VideoProduct> list = (List<VideoProduct>) o;
        Log.d("RecommendFeedRepository", new StringBuilder().append("onSuccess, emitted item size: ").append(list.size()).toString());
        this.repository.result.setValue(Resource.success(list));
        // The timestamp is written only on success, so a failed request keeps the previous time.
        this.repository.feedState.preTimeStamp = System.currentTimeMillis();
    }

    @Override
    public void onError(Throwable e)  {
        Log.e("RecommendFeedRepository", new StringBuilder().append("Failed to fetch recommend data, ").append(e).toString());
        this.repository.result.setValue(Resource.error("Failed to fetch recommend data", null));
    }

    public RecommendFeedObserver(RecommendFeedRepository repository) {
        this.repository = repository;
    }

    public final RecommendFeedRepository repository;
}
