/*
 * Receives the one-shot LBS lookup that VideoDetailRepository's constructor starts. When the
 * response carries data, it stores the province in the repository's province LiveData. A failure
 * only logs, so the existing province value stays in place.
 */
package app.detail;

import android.util.Log;

import com.uc.vidchat.model.api.protocol.LbsResponse;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

final class LbsObserver implements SingleObserver<LbsResponse> {

    private final VideoDetailRepository repository;

    LbsObserver(final VideoDetailRepository repository) {
        this.repository = repository;
    }

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onSuccess(LbsResponse lbsResponse) {
        if (lbsResponse != null && lbsResponse.getData() != null) {
            repository.getProvinceLiveData().setValue(lbsResponse.getData().getProv());
        }
    }

    @Override
    public void onError(Throwable e) {
        Log.e("Detail.Repository", "Failed to call lbs server");
    }
}
