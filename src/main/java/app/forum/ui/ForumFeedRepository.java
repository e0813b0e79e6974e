/*
 * Holds forum feed state and calls VideoApi for two actions: loading a page of forum videos and
 * joining or leaving a forum. loadFeed publishes a loading Resource, fetches on the io scheduler,
 * maps the response with ForumSubjectMapper on the main thread and delivers the outcome through
 * ForumFeedObserver into the result LiveData. The request record in feedState is shared with the
 * mapper and observer, which write its reco id and response time stamp between calls.
 */
package app.forum.ui;

import android.annotation.SuppressLint;
import android.util.Log;

import app.prefs2.AppPreferences;
import app.packages.CommonUtils;
import app.feed.state.Resource;
import app.feed.state.ResourceStatus;
import app.api.VideoApi;
import app.forum.subject.ForumSubject;
import app.forum.feed2.IFlowRequestRecord;
import androidx.lifecycle.MutableLiveData;

import com.uc.vidchat.model.entity.ForumEntity;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import io.reactivex.android.schedulers.AndroidSchedulers;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

public final class ForumFeedRepository {
    public final VideoApi flowServer;
    public final IFlowRequestRecord feedState;
    public final MutableLiveData<Resource<ForumSubject>> result = new MutableLiveData<>();

    public ForumFeedRepository(VideoApi videoApi) {
        Intrinsics.checkParameterIsNotNull(videoApi, "iFlowServer");
        this.flowServer = videoApi;
        this.feedState = new IFlowRequestRecord(0, 0L, 0L, null, 15);
    }

    public final void toggleForumJoin(ForumEntity forumEntity) {
        String controlName;
        Intrinsics.checkParameterIsNotNull(forumEntity, "forumEntity");
        Map<String, String> map = new HashMap<>();
        map.put("forum_id", String.valueOf(forumEntity.getId()));
        map.put("user_id", AppPreferences.Companion.getString("baafac10c461b60667cc82faeef6b117S"));
        // The flag is read before the request: 0 sends "in", any other value sends "out";
        // JoinForumObserver flips the flag only after a successful reply, and the analytics name
        // below follows the same test.
        this.flowServer.joinForum(forumEntity.getJoinInFlag() == 0 ? "in" : "out", map).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new JoinForumObserver(forumEntity));
        if (forumEntity.getJoinInFlag() == 0) {
            controlName = "join";
        } else {
            controlName = "quit";
        }
        UTAnalytics.getInstance().getDefaultTracker().send(new UTHitBuilders.UTControlHitBuilder("page_vidchat_chat", controlName).setProperty("ev_ct", "chat").setProperty("spm", CommonUtils.concatStrings("chat", "navigate")).setProperty("chat_id", forumEntity.getId() + "").build());
    }

    @SuppressLint({"CheckResult"})
    public final void loadFeed(long forumId) {
        // Only one fetch runs at a time: a call while the current value is LOADING logs a warning
        // and returns without touching the request record.
        if (this.result.getValue() == null || this.result.getValue().status != ResourceStatus.LOADING) {
            this.result.setValue(Resource.loading(null));
            this.flowServer.fetchForumFeed(forumId, this.feedState.recoId, this.feedState.recoTimes, "new", this.feedState.preReqTimeStamp, this.feedState.preTimeStamp, 0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(new ForumSubjectMapper(this, forumId)).subscribe(new ForumFeedObserver(this));
            // The counter and request time are updated right after subscribing, before any
            // response arrives, so the next request reports this one.
            this.feedState.recoTimes++;
            this.feedState.preReqTimeStamp = System.currentTimeMillis();
            return;
        }
        Log.w("ForumFeedRepository", "There still a fetching");
    }
}
