/*
 * Starts audio comment fetches and like votes for the UI, and exposes the repository's shared
 * LiveData as the fetch result. loadAudioComments sets the state to LOADING before sending the
 * request, and FetchCommentsObserver later replaces it with success or error. A second call made
 * while LOADING is still set is dropped with a warning.
 */
package app.comment.feed;

import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.ViewModel;

import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;

import app.feed.state.Resource;
import app.feed.state.ResourceStatus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;

/**
 * 音频评论的ViewModel，和UI数据关联
 */
public class AudioCommentViewModel extends ViewModel {
    public AudioCommentRepository repository;

    public AudioCommentViewModel(AudioCommentRepository repository) {
        this.repository = repository;
    }

    /**
     * LiveData.setValue requires the main thread, so this must be called there.
     */
    public void loadAudioComments(VideoProduct product, int index) {
        if (repository.resultLiveData.getValue() != null
                && repository.resultLiveData.getValue().status == ResourceStatus.LOADING) {
            Log.w("RVF.ACRepository", "Failed to load audio comment data, still loading or invalid state");
        } else {
            repository.resultLiveData.setValue(Resource.loading(null));
            Map<String, String> map = new ArrayMap<>();
            map.put("item_id", String.valueOf(product.getItemId()));
            map.put("query_idx", String.valueOf(index));
            // The request runs on io. observeOn comes before map, so extractCommentary and the
            // observer both run on the main thread, where setValue is allowed.
            repository.commentApi
                    .fetchComments(map)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(AudioCommentRepository::extractCommentary)
                    .subscribe(new FetchCommentsObserver(repository, product));
        }
    }

    public void submitVote(AudioComment comment, VideoProduct product, boolean cancel){
        repository.submitVote(comment, product, cancel);
    }

    public LiveData<Resource<Map<String, Object>>> getCommentsLiveData() {
        return repository.resultLiveData;
    }
}
