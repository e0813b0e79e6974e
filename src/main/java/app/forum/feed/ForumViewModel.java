/*
 * Backs the forum feed screen. It exposes the repository's video list and forum LiveData and
 * mirrors the signed-in account into its own LiveData. It also drives feed refreshes and join or
 * leave requests through the repository's feed service. The account subscription opened in the
 * constructor stores its Disposable through SubscriptionStore, and onActivityDestroy must be
 * called to end it. Network calls run on the io scheduler and deliver on the main thread, where
 * the repository's LiveData is updated.
 */
package app.forum.feed;

import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.account.manager.AccountManager2;
import app.api.VideoApi;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.packages.CommonUtils;
import app.prefs2.AppPreferences;
import f.r.j.c.share.ChatTracker;
import f.r.j.c.share.TrackerSpec;
import f.r.j.c.share.VideoShareHelper;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.model.api.protocol.ForumVideoFeedResponse;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ForumViewModel extends androidx.lifecycle.ViewModel {
    public final androidx.lifecycle.MutableLiveData<AccountInfo> accountInfo;
    /**
     * The share helper is built in the constructor from the API and a fresh ChatTracker; the field
     * is not final, so it can be replaced.
     */
    public TrackerSpec dataSource;
    public final LiveData<ForumEntity> forumEntity;
    public final VideoFeedRepository repository;
    /**
     * Set by SubscriptionStore when the account subscription starts; null until then.
     */
    public Disposable subscription;
    public final LiveData<Resource<List<VideoProduct>>> videoProducts;

    public ForumViewModel(VideoApi videoApi, VideoFeedRepository videoFeedRepository) {
        this.repository = videoFeedRepository;
        this.dataSource = new VideoShareHelper(videoApi, new ChatTracker());
        this.accountInfo = new androidx.lifecycle.MutableLiveData<>();
        this.videoProducts = this.repository.result;
        this.forumEntity = this.repository.forumLiveData;
        // doOnSubscribe runs before any emission, so subscription is set before
        // AccountInfoObserver can fire. observeOn keeps the observer's setValue on the main
        // thread.
        AccountManager2.Companion.getInstance().accountRelay.doOnSubscribe(new SubscriptionStore<>(this)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new AccountInfoObserver(this));
    }

    public final TrackerSpec getDataSource() {
        return this.dataSource;
    }

    public final androidx.lifecycle.MutableLiveData<AccountInfo> getAccountInfo() {
        return this.accountInfo;
    }

    public final LiveData<Resource<List<VideoProduct>>> getVideoProducts() {
        return this.videoProducts;
    }

    public final LiveData<ForumEntity> getForumEntity() {
        return this.forumEntity;
    }

    public final void refresh(String refreshType) {
        VideoFeedRepository repository = this.repository;
        // Refresh runs only when the feed already holds a value that is not LOADING. A feed that
        // was never loaded and a request still in flight both fall into the warning branch.
        if (repository.result.getValue() != null
                && repository.result.getValue().status != ResourceStatus.LOADING) {
            if (repository.forumLiveData.getValue() == null) {
                Log.e("FVF.Repository", "Lack of ForumEntity in this Repository");
            } else {
                // Marking the feed LOADING first makes repeat calls bail out until the state
                // changes.
                repository.result.setValue(Resource.loading(null));
                Map<String, String> properties = new HashMap<>();
                properties.put("ev_ct", "chat");
                properties.put("spm", CommonUtils.concatStrings("chat", "video"));
                properties.put("data_type", String.valueOf(0));
                properties.put("refresh_type", refreshType);
                UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("refresh");
                builder.setEventPage("page_vidchat_chat");
                builder.setProperties(properties);
                UTAnalytics.s_instance.getDefaultTracker().send(builder.build());
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("page", "1");
                params.put("size", "4");
                params.put("method", "new");
                params.put("auto", "0");
                // These three read the counters before they are updated below, so each request
                // reports the previous request's count and fetch time.
                params.put("reco_times", String.valueOf(repository.pageNumber));
                params.put("pre_req_timestamp", String.valueOf(repository.lastFetchTime));
                params.put("pre_timestamp", String.valueOf(repository.lastSuccessTime));
                repository.pageNumber++;
                repository.lastFetchTime = System.currentTimeMillis();
                // Because map comes after observeOn, the response is converted to products on the
                // main thread; FeedObserver then handles the outcome.
                repository.feedService.fetchForumFeedByQuery(repository.forumLiveData.getValue().getId(), params)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .map(response -> repository.convertToProducts((ForumVideoFeedResponse) response))
                        .subscribe(new FeedObserver(repository));
            }
        } else {
            Log.w("FVF.Repository", "Invalid to fetch data from network");
        }
    }

    public final void setForumEntity(ForumEntity forumEntity) {
        // Sets the forum that refresh and toggleJoin require; without it, refresh only logs an
        // error.
        this.repository.forumLiveData.setValue(forumEntity);
    }

    public final void toggleJoin() {
        VideoFeedRepository repository = this.repository;
        ForumEntity forum = repository.forumLiveData.getValue();
        if (forum != null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("forum_id", String.valueOf(forum.getId()));
            params.put("user_id", AppPreferences.getString("baafac10c461b60667cc82faeef6b117S"));
            // A join flag of 0 sends "in" and logs "join"; any other value sends "out" and logs
            // "quit". Nothing happens when no forum is set.
            repository.feedService.joinForum(forum.getJoinInFlag() == 0 ? "in" : "out", params)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new JoinForumObserver(repository, forum));
            String action = forum.getJoinInFlag() == 0 ? "join" : "quit";
            UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_chat", action);
            builder.setProperty("ev_ct", "chat");
            builder.setProperty("spm", CommonUtils.concatStrings("chat", "navigate"));
            builder.setProperty("chat_id", "" + forum.getId());
            UTAnalytics.s_instance.getDefaultTracker().send(builder.build());
        }
    }

    /**
     * Disposes the account subscription; a null subscription is skipped.
     */
    public final void onActivityDestroy() {
        Disposable subscription = this.subscription;
        if (subscription != null) {
            subscription.dispose();
        }
    }
}
