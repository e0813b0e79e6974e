/*
 * Receives the reply to a like or unlike request sent by AudioCommentRepository.submitVote. A
 * success is cast to StringResponse, and a failure is written to the log under the repository's
 * tag.
 */
package app.comment.feed;

import android.util.Log;

import androidx.annotation.NonNull;

import com.uc.vidchat.model.api.protocol.StringResponse;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class AckObserver implements SingleObserver {
    public AckObserver(AudioCommentRepository repository) {
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onSuccess(@NonNull Object o) {
        StringResponse stringResponse = (StringResponse) o;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        Log.i("RVF.ACRepository", "error: " + e);
    }
}
