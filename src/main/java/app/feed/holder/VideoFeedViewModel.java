/*
 * View model for the home feed that hands the repository's LiveData to the UI and sends user
 * actions back to it. refreshFeed and fetchSpecifyVideo set LOADING before requesting and refuse
 * to start while a load is pending. submitAudioUpload moves the file upload onto the repository's
 * worker executor. A VideoShareHelper with a HomeTracker is built for each view model and exposed
 * as the player controller.
 */
package app.feed.holder;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.uc.vidchat.model.entity.VideoProduct;

import app.packages.CommonUtils;
import app.core.base.AppExecutors;
import f.r.j.c.share.HomeTracker;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.api.VideoApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public final class VideoFeedViewModel extends ViewModel {
    public final VideoFeedRepository repository;
    public final TrackerSpec player;

    public VideoFeedViewModel(
            VideoApi videoApi,
            VideoFeedRepository feedRepository
    ) {
        this.repository = feedRepository;
        player=new VideoShareHelper(videoApi, new HomeTracker());
    }

    public final LiveData<String> getLocatedProvince() {
        return repository.locatedProvince;
    }

    public final LiveData<Resource<List<VideoProduct>>> getResourceVideoProducts() {
        return repository.resourceVideoProducts;
    }

    public final LiveData<Resource<VideoProduct>> getResourceFromSpecial() {
        return repository.resourceFromSpecial;
    }

    public final TrackerSpec getPlayerController() {
        return player;
    }


    /**
     * Posts the upload to the worker executor, so hashing the file in uploadAudioComment never
     * runs on the caller's thread.
     */
    public final void submitAudioUpload(VideoProduct videoProduct, final String filePath, final long duration) {
        VideoFeedRepository repository = this.repository;
        AppExecutors executor = repository.scheduler;
        executor.workerExecutor.execute(new Runnable() {
            public final void run() {
                repository.uploadAudioComment(filePath, videoProduct, duration);
            }
        });
    }

    public final void refreshFeed( String refreshType) {
        VideoFeedRepository repository = this.repository;
        boolean triggered = true;
        // A null state is only logged. A LOADING state is also ignored, so a refresh during the
        // initial cache read or a pending request sends nothing.
        if (repository.resourceVideoProducts.getValue() == null) {
            Log.w("RVF.Repository", "Invalid to fetch data from network");
        } else if (repository.resourceVideoProducts.getValue().status != ResourceStatus.LOADING) {
            repository.resourceVideoProducts.setValue(Resource.loading(null));
            triggered = false;
            // triggered was just set to false, so this always reports 0.
            CommonUtils.trackRefresh("page_vidchat_home", CommonUtils.concatStrings("home", "video"), "feed",
                    triggered ? 1 : 0, refreshType);
            repository.fetchRecommendFeed();

        } else {
            Log.w("RVF.Repository", "audio comment to fetch data is loading.");
        }
    }



    public final void fetchSpecifyVideo(String itemId) {
        VideoFeedRepository repository = this.repository;
        // A null state proceeds here as well, unlike refreshFeed; only a pending LOADING request
        // blocks a new one.
        if (repository.resourceFromSpecial.getValue() == null
                || repository.resourceFromSpecial.getValue().status != ResourceStatus.LOADING) {
            repository.resourceFromSpecial.setValue(Resource.loading(null));
            // The request runs on io, and parsing happens on the main thread before
            // SpecifyVideoListObserver receives the result.
            repository.feedApi.fetchVideoDetails(itemId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(response -> {
                return repository.parseSpecifyVideoList(response);
            }).subscribe(new SpecifyVideoListObserver(repository));
        }
    }


}
