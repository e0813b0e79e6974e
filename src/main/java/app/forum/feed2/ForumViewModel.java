/*
 * Holds the UI state of the main video and forum pages as LiveData. The pager index, the like and
 * share counts and the selected forum are owned here, while the product feed and forum results are
 * the repositories' own LiveData, exposed unchanged. Forum feeds are loaded through
 * ForumFeedRepository, and recommendation pages are fetched through RecommendFeedRepository's API
 * and request record. The constructor registers the instance with the ForumJoinEventCenter
 * singleton so that join changes reach onForumChanged. onActivityDestroy must be called to
 * unregister it, or the singleton keeps the ViewModel reachable.
 */
package app.forum.feed2;

import android.util.Log;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

import f.r.j.c.share.ChatTracker;
import f.r.j.c.share.ForumJoinEventCenter;
import f.r.j.c.share.HomeTracker;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.api.VideoApi;
import app.forum.subject.ForumSubject;
import app.detail.VideoDetailRepository;
import app.feed.recommend.RecommendFeedObserver;
import app.feed.recommend.RecommendFeedRepository;
import app.feed.recommend.VideoProductMapper;
import app.forum.ui.ForumFeedRepository;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class ForumViewModel extends ViewModel implements ForumJoinEventCenter.ForumJoinListener {

    /**
     * The recommendation feed and the forum feed each get their own VideoShareHelper over the same
     * VideoApi. They differ only in tracker: HomeTracker here and ChatTracker for forumPlayer.
     */
    public final TrackerSpec recommendPlayer;
    public TrackerSpec forumPlayer;
    public final MutableLiveData<Integer> pageIndex;
    public final MutableLiveData<Integer> shareCount;
    /**
     * This is the same object as recommendRepository.result, so observers see every value the
     * repository sets.
     */
    public final LiveData<Resource<List<VideoProduct>>> productsResult;
    public final MutableLiveData<ForumEntity> selectedForum;
    public final MutableLiveData<Integer> likeCount;
    public final LiveData<Resource<ForumSubject>> forumResult;
    public final ForumFeedRepository forumRepository;
    public final RecommendFeedRepository recommendRepository;
    public final VideoDetailRepository detailRepository;

    public final LiveData<Resource<ForumSubject>> getForumResult() {
        return this.forumResult;
    }

    public final TrackerSpec getForumPlayer() {
        return this.forumPlayer;
    }

    public final MutableLiveData<Integer> getLikeCountLive() {
        return this.likeCount;
    }

    public final MutableLiveData<Integer> getShareCountLive() {
        return this.shareCount;
    }

    /**
     * subscribeForum and reloadFeed make the same loadFeed call; results arrive on forumResult.
     */
    public final void subscribeForum(long id) {
        this.forumRepository.loadFeed(id);
    }

    public final LiveData<Resource<List<VideoProduct>>> getProductsLive() {
        return this.productsResult;
    }

    public final void reloadFeed(long id) {
        this.forumRepository.loadFeed(id);
    }

    public final TrackerSpec getRecommendPlayer() {
        return this.recommendPlayer;
    }

    public final MutableLiveData<ForumEntity> getSelectedForum() {
        return this.selectedForum;
    }

    public final MutableLiveData<Integer> getPageIndexLive() {
        return this.pageIndex;
    }

    @Override
    public void onForumChanged(ForumEntity fe) {
        // A null fe throws. Otherwise the event is ignored unless a forum is selected and has the
        // same id.
        if (fe != null) {
            if (this.selectedForum.getValue() != null) {
                ForumEntity entity = this.selectedForum.getValue();
                if (entity == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }

                // only the currently selected forum takes over the new join state
                if (entity.getId() == fe.getId()) {
                    entity = this.selectedForum.getValue();
                    if (entity == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }

                    // Only the join flag is copied onto the held entity, and then the same object
                    // is set again. LiveData notifies observers on every setValue even when the
                    // reference is unchanged, and that is what pushes the new flag to the UI.
                    // setValue must run on the main thread.
                    entity.setJoinInFlag(fe.getJoinInFlag());
                    MutableLiveData<ForumEntity> selected = this.selectedForum;
                    selected.setValue(selected.getValue());
                }
            }
            return;
        }

        Intrinsics.checkNotNullParameter(fe, "fe");
        throw null;
    }

    public final void fetchRecommendFeed() {
        RecommendFeedRepository repository = this.recommendRepository;
        if (repository.result.getValue() != null) {
            Object value = repository.result.getValue();
            if (value == null) {
                Intrinsics.throwNpe();
                throw null;
            }

            // A result already in LOADING means a request is in flight, so the call returns
            // without fetching. Any other status, or no value yet, lets the fetch go ahead.
            if (((Resource) value).status == ResourceStatus.LOADING) {
                Log.w("RecommendFeedRepository", "There still a fetching");
                return;
            }
        }

        // Setting LOADING before subscribing is what arms the guard above for the next call.
        repository.result.setValue(Resource.loading((List) null));
        VideoApi api = repository.flowServer;
        IFlowRequestRecord record = repository.feedState;
        // The network call runs on the io scheduler, and its mapped result is delivered on the
        // main thread to RecommendFeedObserver. The literal "new" and 0 are passed unchanged on
        // every call.
        api.fetchMainFeed(record.recoId, record.recoTimes, "new", record.preReqTimeStamp, record.preTimeStamp, 0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).map(new VideoProductMapper(repository)).subscribe(new RecommendFeedObserver(repository));
        record = repository.feedState;
        // These updates run right after subscribe without waiting for the response, so this
        // request carries the old values and the next one carries the new ones. For example, a
        // record at recoTimes 1 sends 1 and then holds 2, with preReqTimeStamp set to the current
        // time in milliseconds.
        ++record.recoTimes;
        record.preReqTimeStamp = System.currentTimeMillis();
    }

    public final void updateForum(ForumEntity entity) {
        if (entity != null) {
            // A null entity throws; otherwise the repository toggles that forum's join state.
            this.forumRepository.toggleForumJoin(entity);
        } else {
            Intrinsics.checkNotNullParameter(entity, "entity");
            throw null;
        }
    }

    public final void onActivityDestroy() {
        // Removes the registration made in the constructor; without this, the event center keeps
        // calling onForumChanged on this instance.
        ForumJoinEventCenter.Companion.getInstance().globalListeners.remove(this);
    }

    public final void refresh() {
        this.fetchRecommendFeed();
    }

    public ForumViewModel(VideoApi videoApi, RecommendFeedRepository recommendFeedRepository, ForumFeedRepository forumFeedRepository, VideoDetailRepository detailRepository) {
        super();
        if (videoApi == null) {
            Intrinsics.checkNotNullParameter(videoApi, "iFlowServer");
            throw null;
        } else if (recommendFeedRepository == null) {
            Intrinsics.checkNotNullParameter(recommendFeedRepository, "recommendFeedRepository");
            throw null;
        } else if (forumFeedRepository == null) {
            Intrinsics.checkNotNullParameter(forumFeedRepository, "forumFeedRepository");
            throw null;
        } else if (detailRepository == null) {
            Intrinsics.checkNotNullParameter(detailRepository, "detailRepository");
            throw null;
        } else {
            this.recommendRepository = recommendFeedRepository;
            this.forumRepository = forumFeedRepository;
            this.detailRepository = detailRepository;
            ForumJoinEventCenter eventCenter = ForumJoinEventCenter.Companion.getInstance();
            eventCenter.globalListeners.add(this);
            // pageIndex, shareCount and likeCount start at 0. selectedForum starts with no value,
            // which onForumChanged treats as nothing selected.
            this.pageIndex = new MutableLiveData(0);
            this.shareCount = new MutableLiveData(0);
            this.productsResult = this.recommendRepository.result;
            this.selectedForum = new MutableLiveData();
            this.likeCount = new MutableLiveData(0);
            this.forumResult = this.forumRepository.result;
            this.recommendPlayer = new VideoShareHelper(videoApi, new HomeTracker());
            this.forumPlayer = new VideoShareHelper(videoApi, new ChatTracker());
            Intrinsics.checkExpressionValueIsNotNull(this.detailRepository.result, "detailRepository.result");
        }
    }
}
