/*
 * Receives the result of a location lookup as an RxJava single. When the response carries data, it
 * stores the province in the repository's locatedProvince holder and passes the same value to
 * ColdBootTracker. A failure is only logged.
 */
package app.feed.holder;

import android.util.Log;

import com.uc.vidchat.model.api.protocol.LbsResponse;

import app.attribution.ColdBootTracker;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class LbsObserver implements SingleObserver<LbsResponse> {

  public final VideoFeedRepository repository;

  public LbsObserver(VideoFeedRepository repository) {
    this.repository = repository;
  }

  @Override public void onSubscribe(Disposable d) {

  }

  @Override public void onSuccess(LbsResponse lbsResponse) {
    if (lbsResponse != null && lbsResponse.getData() != null) {
      repository.locatedProvince.setValue(lbsResponse.getData().getProv());
      ColdBootTracker.setLocation(lbsResponse.getData().getProv());
    }
  }

  @Override public void onError(Throwable e) {
    Log.e("RVF.Repository", "Failed to call lbs server");
  }
}
