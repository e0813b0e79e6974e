/*
 * Exposes a video's detail state to the UI and starts loads and voice uploads, leaving the work to
 * VideoDetailRepository. Its result and located-province LiveData are the repository's own
 * instances, so the repository's updates reach observers directly. refresh tracks a refresh event,
 * marks the result as loading and fetches the details for SpecifyVideoFeedObserver. prepareAudio
 * queues a voice upload. feedSource wraps the video API in a share helper with a detail tracker.
 */
package app.detail;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.api.VideoApi;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.packages.CommonUtils;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoDetailTracker;
import f.r.j.c.share.VideoShareHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class DetailViewModel extends ViewModel {
    public final TrackerSpec feedSource;
    public final LiveData<String> locatedProvince;
    public final VideoDetailRepository repository;
    public final LiveData<Resource<VideoProduct>> result;

    public DetailViewModel(VideoApi videoApi, VideoDetailRepository videoDetailRepository) {
        // Null arguments are rejected by the Kotlin intrinsic, which throws, so the throw null
        // that follows is not reached.
        if (videoApi == null) {
            Intrinsics.checkNotNullParameter(videoApi, "iFlowServer");
            throw null;
        } else if (videoDetailRepository != null) {
            this.repository = videoDetailRepository;
            this.feedSource = new VideoShareHelper(videoApi, new VideoDetailTracker());
            // The LiveData is shared, not copied, so values that refresh sets on the repository
            // appear through getResult.
            LiveData<Resource<VideoProduct>> result = this.repository.result;
            Intrinsics.checkExpressionValueIsNotNull(result, "repository.result");
            this.result = result;
            LiveData<String> locatedProvince = this.repository.provinceLiveData;
            Intrinsics.checkExpressionValueIsNotNull(locatedProvince, "repository.locatedProvince");
            this.locatedProvince = locatedProvince;
        } else {
            Intrinsics.checkNotNullParameter(videoDetailRepository, "repository");
            throw null;
        }
    }

    public final void refresh(String itemId, String refreshType) {
        // Both itemId and refreshType are required. refreshType is sent as the refresh_type
        // tracking property.
        if (itemId == null) {
            Intrinsics.checkNotNullParameter(itemId, "itemId");
            throw null;
        } else if (refreshType != null) {
            VideoDetailRepository videoDetailRepository = this.repository;
            // Skip when a load is already in progress
            if (videoDetailRepository.result.getValue() == null || videoDetailRepository.result.getValue().status != ResourceStatus.LOADING) {
                // spm joins the page and block names with concatStrings. data_type is always sent
                // as 0 for this event.
                String spm = CommonUtils.concatStrings("video_detail", "video");
                Map<String, String> properties = new HashMap<>();
                properties.put("data_type", String.valueOf(0));
                properties.put("refresh_type", refreshType);
                properties.put("spm", spm);
                properties.put("ev_ct", "feed");
                UTHitBuilders.UTCustomHitBuilder hitBuilder = new UTHitBuilders.UTCustomHitBuilder("refresh");
                hitBuilder.setEventPage("page_vidchat_video_detail");
                hitBuilder.setProperties(properties);
                // The hit is sent before the loading state is set, so a request that later fails
                // is still counted.
                UTAnalytics.getInstance().getDefaultTracker().send(hitBuilder.build());
                // Setting loading before the request makes the guard above drop any later refresh
                // until the result leaves the loading state.
                videoDetailRepository.result.setValue(Resource.loading(null));
                // The fetch runs on io, but map comes after observeOn, so parseVideoFeed runs on
                // the main thread.
                videoDetailRepository.apiService.fetchVideoDetails(itemId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(response -> videoDetailRepository.parseVideoFeed(response)).subscribe(new SpecifyVideoFeedObserver(videoDetailRepository));
            }
        } else {
            Intrinsics.checkNotNullParameter(refreshType, "refreshType");
            throw null;
        }
    }

    public final LiveData<Resource<VideoProduct>> getResult() {
        return this.result;
    }

    public final LiveData<String> getLocatedProvince() {
        return this.locatedProvince;
    }

    public final TrackerSpec getFeedSource() {
        return this.feedSource;
    }

    /**
     * The upload runs on the worker executor, so this returns before it finishes.
     */
    public final void prepareAudio(VideoProduct videoProduct, String filePath, long duration) {
        if (videoProduct == null) {
            Intrinsics.checkNotNullParameter(videoProduct, "videoProduct");
            throw null;
        } else if (filePath != null) {
            VideoDetailRepository videoDetailRepository = this.repository;
            // The lambda captures the product, path and duration passed in now, so the upload uses
            // these values even if the caller's state changes later.
            videoDetailRepository.scheduler.workerExecutor.execute(() -> videoDetailRepository.uploadVoice(filePath, videoProduct, duration));
        } else {
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            throw null;
        }
    }
}
