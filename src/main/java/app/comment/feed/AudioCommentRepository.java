/*
 * Holds the comment API and the LiveData that carries fetch state for audio comments, and turns
 * server responses into AudioComment entities. AudioCommentViewModel starts a fetch through
 * commentApi. FetchCommentsObserver passes the reply through extractCommentary and parseComments
 * before posting the result to resultLiveData. submitVote posts a like or unlike request as JSON
 * and hands the reply to AckObserver.
 */
package app.comment.feed;

import android.annotation.SuppressLint;
import android.util.ArrayMap;
import android.util.Log;

import com.uc.vidchat.model.api.protocol.Comment;
import com.uc.vidchat.model.api.protocol.CommentListResponse;
import com.uc.vidchat.model.api.protocol.CommentaryList;
import com.uc.vidchat.model.api.protocol.UserInfo;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.VideoProduct;

import app.prefs2.AppPreferences;
import app.packages.CommonUtils;
import app.core.base.AppExecutors;
import app.feed.state.Resource;
import app.api.VideoApi;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 音频评论 repository, 负责获取和管理音频数据
 */
public final class AudioCommentRepository {
    private static final String TAG = "RVF.ACRepository";
    /**
     * Public so that AudioCommentViewModel can call fetchComments on it directly.
     */
    public VideoApi commentApi;
    /**
     * Shared fetch state. AudioCommentViewModel writes LOADING here and refuses a new fetch while
     * that holds, and FetchCommentsObserver replaces it with success or error.
     */
    public androidx.lifecycle.MediatorLiveData<Resource<Map<String, Object>>> resultLiveData;

    @SuppressLint("CheckResult")
    public AudioCommentRepository(AppExecutors executors, VideoApi commentApi) {
        resultLiveData = new androidx.lifecycle.MediatorLiveData<>();
        this.commentApi = commentApi;
    }

    /**
     * Used as the map step after a fetch. In RxJava 2 a null from a map function becomes an error,
     * so a null response reaches the observer's onError.
     */
    public static CommentaryList extractCommentary(CommentListResponse response) {
        if (response == null) {
            Log.w(TAG, "Invalid response from IFLowServer.getCommentList()");
            return null;
        }
        return response.getData();
    }

    /**
     * Mutates the product: it records the server's lastIndex, and it appends every kept comment to
     * the product's own comment list as well as to the returned list.
     */
    public final List<AudioComment> parseComments(VideoProduct product, CommentaryList commentaryList) {
        // Stored even when the response carries no comments.
        product.getAudioComment().setLastIndex(commentaryList.getLastIndex());
        List<AudioComment> audioCommentList = new ArrayList<>();
        if(commentaryList.getComments() != null && commentaryList.getComments().size() > 0) {
            int length = commentaryList.getComments().size();
            for (int i = 0; i < length; ++i) {
                Comment comment = commentaryList.getComments().get(i);
                // Comments without extra info are skipped, since voice time, voice path and
                // province all come from it.
                if (comment.getExtraInfo() == null) continue;
                boolean userFound = false;
                String userName = null;
                String userLogo = null;
                // Linear search per comment that compares user ids without regard to case; the
                // first match wins.
                for (UserInfo userInfo : commentaryList.getUserInfoList()) {
                    if (userInfo.getUserId().equalsIgnoreCase(comment.getFromUser())) {
                        userName = userInfo.getUserName();
                        userLogo = userInfo.getUserLogo();
                        userFound = true;
                        break;
                    }
                }
                // Comments whose author is missing from the user list are dropped, so the returned
                // list can be shorter than the response.
                if(!userFound) {
                    Log.w(TAG, "forum or user info can't be found when parse audio item");
                    continue;
                }
                // Built from the comment, the matched user's logo and name, and the extra info.
                // The remaining booleans start false, and three fields start null.
                AudioComment audioComment= new AudioComment(
                        comment.getCommentId(),
                        comment.getFromUser(),
                        userLogo,
                        userName,
                        false,
                        null,
                        null,
                        null, comment.getExtraInfo().getVoiceTime(),
                        comment.getExtraInfo().getVoicePath(),
                        comment.getExtraInfo().getProvince(),
                        false,
                        false,
                        comment.getLike(),
                        false
                );
                audioCommentList.add(audioComment);
                product.getAudioComment().getCommentList().add(audioComment);
                // Reports one load event per kept comment with the fixed home page and spm.
                // Because i is the index in the server list, skipped entries leave gaps in the
                // reported positions.
                CommonUtils.trackCommentLoad(
                        "page_vidchat_home",
                        CommonUtils.buildVidchatKey("home", "video", "ll1"),
                        "feed",
                        product.getRecoId(),
                        product.getItemId(),
                        product.getItemType(),
                        i,
                        comment.getExtraInfo().getProvince(),
                        product.getForumEntity().getId(),
                        "0",
                        comment.getCommentId(),
                        0,
                        audioComment.getDuration() * 1000);
            }
        }
        return audioCommentList;
    }

    @SuppressLint("CheckResult")
    public void submitVote(AudioComment comment, VideoProduct product, boolean cancel) {
        // The body is the JSON form of the map below, sent with a UTF-8 JSON media type.
        MediaType mediaType = MediaType.parse("application/json;charset=UTF-8");
        Map<String, Object> map = new ArrayMap<>();
        map.put("item_id", product.getItemId());
        map.put("comment_id", comment.getCommentId());
        map.put("to_user_id", comment.getFromUserId());
        map.put("reco_tm", product.getRecoTm());
        map.put("owner_id", product.getFromUserId());
        map.put("forum_id", product.getForumEntity().getId());
        // user_id is read from preferences under this fixed key.
        map.put("user_id", AppPreferences.getString("baafac10c461b60667cc82faeef6b117S"));
        map.put("reco_id", product.getRecoId());
        RequestBody body = RequestBody.create(mediaType, new com.google.gson.Gson().toJson(map));
        // The action segment is "down" when cancelling a like and "up" otherwise. The call runs on
        // the io scheduler, and its reply is observed on the main thread.
        commentApi
                .commentLike(cancel ? "down" : "up", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AckObserver(this));
    }
}
