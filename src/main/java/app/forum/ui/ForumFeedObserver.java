/*
 * Receives the single result of a forum feed request and publishes it into the repository's
 * LiveData as a success or error Resource. On success it also records the response time in the
 * shared request record, which the next loadFeed sends back to the server.
 */
package app.forum.ui;

import android.util.Log;
import app.feed.state.Resource;
import app.forum.subject.ForumSubject;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

public final class ForumFeedObserver implements SingleObserver<ForumSubject> {
    public final ForumFeedRepository repository;

    @Override
    public void onSubscribe(Disposable d) {
        Intrinsics.checkParameterIsNotNull(d, "d");
    }

    @Override
    public void onSuccess(ForumSubject forumSubject) {
        Intrinsics.checkParameterIsNotNull(forumSubject, "t");
        Log.d("ForumFeedRepository", "onSuccess, Forum " + forumSubject.forumId + " emitted item size: " + forumSubject.listData.size());
        this.repository.result.setValue(Resource.success(forumSubject));
        // Stamped only on success, so a failed request leaves the previous preTimeStamp for the
        // next fetch.
        this.repository.feedState.preTimeStamp = System.currentTimeMillis();
    }

    @Override
    public void onError(Throwable e) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        Log.e("ForumFeedRepository", "Failed to fetch ForumSubject, " + e);
        // The error Resource carries no data and a fixed message; the exception itself is only
        // logged.
        this.repository.result.setValue(Resource.error("Failed to fetch ForumSubject", (ForumSubject) null));
    }

    public ForumFeedObserver(ForumFeedRepository forumFeedRepository) {
        this.repository = forumFeedRepository;
    }
}
