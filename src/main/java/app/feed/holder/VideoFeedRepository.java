/*
 * Loads the home video feed and turns server responses into VideoProduct lists, exposed as
 * LiveData resources that VideoFeedViewModel returns. On construction it serves the consumed-video
 * cache once and asks the network only when that cache is empty. It also starts a location lookup.
 * fetchRecommendFeed sends a counter and timestamp that change with each call, then maps the reply
 * through parseVideoProducts into RecommendFeedObserver. That parser joins each item with its
 * forum and author, and its audio comments with their authors, sending analytics events along the
 * way. Other methods upload recorded audio, store consumed videos and report bottom exposure.
 */
package app.feed.holder;

import java.util.HashMap;
import android.annotation.SuppressLint;
import android.util.ArrayMap;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.uc.vidchat.model.api.protocol.Comment;
import com.uc.vidchat.model.api.protocol.Forum;
import com.uc.vidchat.model.api.protocol.MainVideoFeedData;
import com.uc.vidchat.model.api.protocol.MainVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.UserInfo;
import com.uc.vidchat.model.api.protocol.VideoItem;
import com.uc.vidchat.model.db.VidchatDb;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.AudioCommentList;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.packages.CommonUtils;
import app.attribution.ColdBootTracker;
import app.util.random.RandomMessageHelper;
import app.core.base.AppExecutors;
import app.feed.state.Resource;
import app.api.LbsApi;
import app.api.UploadApi;
import app.api.VideoApi;
import app.data.VideoProductRepository;
import app.data.VideoProductSource;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;

public final class VideoFeedRepository {

    private static final String TAG = "RVF.Repository";

    /**
     * Must be a VideoProductRepository, because the constructor casts it to read consumed videos.
     */
    public VideoProductSource   localSource;
    public VideoApi             feedApi;
    public UploadApi     audioUploadApi;
    public LbsApi     lbsApi;

    public Gson gson;

    public AppExecutors scheduler;

    /**
     * Holds a random message until something replaces it; AudioCommentObserver copies its current
     * value into each new local comment.
     */
    public MutableLiveData<String> locatedProvince = new MutableLiveData<>(RandomMessageHelper.randomMessage());

    /**
     * Main feed state; it is LOADING from construction until the cache or a response fills it.
     */
    public MediatorLiveData<Resource<List<VideoProduct>>> resourceVideoProducts = new MediatorLiveData<>();

    /**
     * State for a single video requested through VideoFeedViewModel.fetchSpecifyVideo.
     */
    public MediatorLiveData<Resource<VideoProduct>> resourceFromSpecial = new MediatorLiveData<>();

    /**
     * Sent as reco_times and then incremented, so the first request sends 1 and the second sends
     * 2.
     */
    public int recommendCount = 1;

    /**
     * -1 means no earlier request; after the first call it holds the start time, in epoch
     * milliseconds, of the previous request.
     */
    public Long preRequestTimestamp = -1L;
    /**
     * No method here updates it, so requests send its current value as is.
     */
    public Long preTimestamp        = -1L;

    @SuppressLint("CheckResult")
    public VideoFeedRepository(
            AppExecutors scheduler,
            VidchatDb                    videoDatabase,
            VideoProductSource      videoProductSource,
            VideoApi               videoApi,
            UploadApi              audioUploadServer,
            LbsApi             lbsServer,
            Gson                      gson
    ) {
        this.scheduler = scheduler;
        this.localSource = videoProductSource;
        this.feedApi = videoApi;
        this.audioUploadApi = audioUploadServer;
        this.lbsApi = lbsServer;
        this.gson = gson;

        // LOADING is set before the cache source is attached, so refreshFeed sees a pending load
        // and does not start a second request meanwhile.
        resourceVideoProducts.setValue(Resource.loading(null));
        // Cached videos are read once; the network is asked only when the cache is empty.
        LiveData<List<VideoProduct>> liveDataList = ((VideoProductRepository) localSource).observeConsumedVideos();
        // The source is removed on its first emission, so later changes to the consumed-video
        // table do not reach the feed.
        resourceVideoProducts.addSource(liveDataList, data -> {
            resourceVideoProducts.removeSource(liveDataList);
            boolean triggered = false;
            if (data == null || data.size() == 0) { // none cache data
                fetchRecommendFeed();
                triggered = true;
            } else {                    // has cache data
                resourceVideoProducts.setValue(Resource.success(data));
            }
            // The flag is 0 when the network was asked and 1 when the cache was served; the
            // refresh type sent is "10".
            CommonUtils.trackRefresh("page_vidchat_home",
                    CommonUtils.concatStrings("home", "video"),
                    "feed", triggered ? 0 : 1, "10");
        });

        // The location map is fetched on the io scheduler, and its result is delivered to
        // LbsObserver on the main thread.
        lbsApi.fetchLbsMap()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LbsObserver(this))
        ;
    }

    /**
     * Requests page 1 with 4 items and hands the parsed list, or an empty list, to RecommendFeedObserver.
     * The counter and timestamp change before the reply arrives, so two quick calls send different
     * values.
     */
    @SuppressLint("CheckResult")
    public final void fetchRecommendFeed() {
        // Marks the request start only when ColdBootTracker.restart is set.
        if (ColdBootTracker.restart) {
            ColdBootTracker.markTime("request_start");
        }

        Map<String, String> params = new ArrayMap<>();
        params.put("page", "1");
        params.put("size", "4");
        params.put("method", "new");
        params.put("auto", "0");
        params.put("reco_times", String.valueOf(recommendCount));
        params.put("pre_req_timestamp", String.valueOf(preRequestTimestamp));
        params.put("pre_timestamp", String.valueOf(preTimestamp));

        recommendCount++;
        preRequestTimestamp = System.currentTimeMillis();

        // observeOn comes before map, so parsing and the analytics event run on the main thread.
        feedApi.fetchMainFeedByQuery(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> {
                    // A null response or payload maps to an empty list, as does an unusable
                    // payload in parseVideoProducts.
                    if (response == null || response.getData() == null) {
                        Log.w(TAG, "Invalid response from IFLowServer.getRecommendVideoFeed");
                        return new ArrayList<VideoProduct>();
                    }

                    MainVideoFeedData data = response.getData();

                    List<VideoProduct> videoList = parseVideoProducts(data);

                    String spmKey = CommonUtils.concatStrings("home", "video");
                    List<VideoItem> itemList = data.getItemList();
                    // The load event depends only on the raw item list. If items are present but
                    // the user list is empty, the event is still sent while the parser returns
                    // null and the subscriber gets an empty list.
                    if (itemList != null && itemList.size() > 0) {
                        Map<String, String> trackInfo = new HashMap<>();
                        trackInfo.put("ac", "load");
                        trackInfo.put("spm", spmKey);
                        trackInfo.put("reco_id", data.getRecoId());
                        trackInfo.put("reco_tm", String.valueOf(data.getRecoTm()));
                        trackInfo.put("trace_pv", data.getTracePv());
                        trackInfo.put("ev_ct", "feed");

                        JSONArray itemsArray = new JSONArray();
                        // Appends a trace entry for each item into the JSON array that becomes the
                        // items property.
                        app.util.CommonUtils.forEachNonEmpty(itemList, videoItem -> CommonUtils.appendVideoItemTrace(itemsArray, (VideoItem) videoItem));
                        trackInfo.put("items", itemsArray.toString());
                        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("load");
                        builder.setEventPage("page_vidchat_home");
                        builder.setProperties(trackInfo);
                        UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                    }

                    return videoList != null ? videoList : new ArrayList<VideoProduct>();
                })
                .subscribe(new RecommendFeedObserver(this))
        ;
    }

    /**
     * Returns null when the forum, item or user list is null or empty. Otherwise it returns one
     * product per item whose forum and author are both found; items without them are skipped, so
     * the list can be empty.
     */
    public final List<VideoProduct> parseVideoProducts(MainVideoFeedData data) {
        List<Forum> forumInfoList = data.getForumInfoList();
        List<VideoItem> itemList        = data.getItemList();
        List<UserInfo> userInfoList    = data.getUserInfoList();
        String recoId   = data.getRecoId();
        String recoTm   = data.getRecoTm();

        if (forumInfoList == null
                || forumInfoList.size() == 0
                || itemList == null
                || itemList.size() == 0
                || userInfoList == null
                || userInfoList.size() == 0) {
            Log.w(TAG, "Invalid response from IFLowServer");
            return null;
        }

        List<VideoProduct> result = new ArrayList<>();

        // build a forumEntity
        ForumEntity forumEntity = null;
        // Each item gets its own comment list. forumEntity is overwritten whenever a match is
        // found, and items without a match are skipped, so a product never takes the previous
        // item's forum.
        for (VideoItem item : itemList) {
            AudioCommentList audioCommentList = new AudioCommentList();
            List<AudioComment> transformList = new ArrayList<>();

            boolean forumVerify;
            boolean userVerify;
            String userId = item.getUserId();

            // look up the forum and the author of the video.
            String userName = null;
            String avatarUrl = null;


            forumVerify = false;
            for (Forum info : forumInfoList) {
                // The first forum with an equal id wins; later duplicates are ignored.
                if (info.getForumId() == item.getForumId()) {
                    forumEntity = new ForumEntity(
                            info.getForumId(),
                            info.getLogoPath(),
                            info.getForumName(),
                            info.getDescription(),
                            info.getVideoCount(),
                            info.getRecentCount(),
                            info.isJoin() ? 1 : 0
                    );
                    forumVerify = true;
                    break;
                }
            }
            userVerify = false;
            for (UserInfo user : userInfoList) {
                // Author ids match case-insensitively, and the first match wins.
                if (user.getUserId().equalsIgnoreCase(item.getUserId())) {
                    userName = user.getUserName();
                    avatarUrl = user.getUserLogo();
                    userVerify = true;
                    break;
                }
            }
            // Skipped items send no comment events and add nothing to the result.
            if (!forumVerify || !userVerify) {
                Log.w(TAG, "forum or user info can't be found when parse video item");
                continue;
            }

            int commentSize = 0;
            if (item.getCommentaryList() != null) {
                // commentSize is the server's total, not the number parsed: a total of 10 with 3
                // listed comments stores 10.
                commentSize = item.getCommentaryList().getTotal();
                // Comments are walked only when the total is positive, so a total of 0 yields no
                // parsed comments even if a list is present.
                if(commentSize > 0 && item.getCommentaryList().getComments() != null) {
                    for (int index = 0, size = item.getCommentaryList().getComments().size(); index < size; index++) {
                        Comment comment = (Comment) item.getCommentaryList().getComments().get(index);
                        // A comment without extra info has no voice data and is skipped without an
                        // event.
                        if (null == comment.getExtraInfo()) {
                            continue;
                        }
                        // look up the author of the audio comment.
                        boolean commentUserVerify = false;
                        String commentUserName = null;
                        String commentAvatarUrl = null;
                        for (UserInfo info : userInfoList) {
                            if (info.getUserId().equalsIgnoreCase(comment.getFromUser())) {
                                commentUserName = info.getUserName();
                                commentAvatarUrl = info.getUserLogo();
                                commentUserVerify = true;
                                break;
                            }
                        }
                        if (!commentUserVerify) {
                            Log.w(TAG, "forum or user info can't be found when parse audio item");
                            continue;
                        }

                        // Unlike local comments, these carry the server's comment id and like
                        // count.
                        AudioComment audioComment = new AudioComment(
                                comment.getCommentId(),
                                comment.getFromUser(),
                                commentAvatarUrl,
                                commentUserName,
                                false,
                                null,
                                null,
                                null,
                                comment.getExtraInfo().getVoiceTime(),
                                comment.getExtraInfo().getVoicePath(),
                                comment.getExtraInfo().getProvince(),
                                false,
                                false,
                                comment.getLike(),
                                false
                        );
                        transformList.add(audioComment);

                        // report comment item exposure.
                        String spmKey = CommonUtils.buildVidchatKey(
                                "home", "video", "ll1"
                        );
                        // index is the position in the server's list, counting skipped comments:
                        // if comment 0 is skipped, the next one is reported as 1. The forum id is
                        // the current item's, since only items with a matched forum reach this
                        // point.
                        CommonUtils.trackCommentLoad(
                                "page_vidchat_home",
                                spmKey,
                                "feed",
                                recoId,
                                item.getItemId(),
                                item.getItemType(),
                                index,
                                comment.getExtraInfo().getProvince(),
                                forumEntity.getId(),
                                "0",
                                comment.getCommentId(),
                                0,
                                audioComment.getDuration() * 1000
                        );
                    }
                }
            }
            // Set the comment last index.
            audioCommentList.setLastIndex(
                    item.getCommentaryList() == null ? -1 : item.getCommentaryList().getLastIndex()
            );
            audioCommentList.getCommentList().addAll(transformList);

            // Every product from one response shares that response's recoId and recoTm.
            VideoProduct itemProduct = new VideoProduct(
                    item.getItemId(),
                    item.getItemType(),
                    item.getHeight(),
                    item.getWidth(),
                    item.getPicturePath(),
                    item.getVideoPath(),
                    userId,
                    userName,
                    avatarUrl,
                    commentSize,
                    0,
                    audioCommentList,
                    item.getVideoDuration(),
                    recoId,
                    recoTm,
                    false,
                    item.getLikeCount(),
                    item.getDownloadCount(),
                    item.getShareCount(),
                    item.getQuickShareCount(),
                    item.getHasLiked(),
                    item.getTitle(),
                    forumEntity
            );
            result.add(itemProduct);
        }
        return result;
    }

    /**
     * A null product is ignored. Otherwise the product needs a forum entity, since its id is read;
     * products built by parseVideoProducts always have one.
     */
    public final void reportBottomExposure(VideoProduct product, long exposureTime, String endInfo) {
        if (product == null) {
            return;
        }
        String bottomKey = CommonUtils.buildVidchatKey(
                "home", "video", "bottom"
        );
        CommonUtils.trackCommentResult(
                "page_vidchat_home",
                bottomKey,
                "feed",
                product.getRecoId(),
                product.getItemId(),
                product.getItemType(),
                product.getForumEntity().getId(),
                "0",
                0L,
                exposureTime,
                endInfo
        );
    }

    /**
     * Reads the file once for its MD5 and again when the request body is sent. The caller's thread
     * does the hashing, the upload runs on the io scheduler, and UploadCommentObserver also
     * receives on io. An IOException, such as a missing file, is printed and nothing is uploaded.
     */
    public void uploadAudioComment(String audioPath, VideoProduct product, long duration) {
        try {
            File file = new File(audioPath);
            RequestBody requestBody = RequestBody.create(
                    MediaType.get("multipart/form-data"), file
            );
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);

            long now = System.currentTimeMillis();
            FileInputStream fileInputStream = new FileInputStream(file);
            String md5OfFile;
            try {
                md5OfFile = app.util.CommonUtils.md5OfStream(fileInputStream);
            } finally {
                // Closing in finally releases the stream even when hashing throws.
                fileInputStream.close();
            }
            // The token and the timestamp sent with it come from the same now value, so both
            // describe one moment.
            String token = app.util.CommonUtils.md5Hex("upload_vidchat_" + now);

            // Upload the recorded audio file.
            audioUploadApi.uploadAudio("vidchat", md5OfFile, token, now, part)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new UploadCommentObserver(this, audioPath, product, duration))
            ;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks a video the user was shown as consumed and stores it, off the main thread as Room
     * requires; the next open reads the consumed videos before asking the network.
     */
    public final void saveConsumed(VideoProduct product) {
        product.setConsumed(true);
        List<VideoProduct> videos = java.util.Collections.singletonList(product);
        // The product is marked consumed right away on the caller's thread; only the insert waits
        // for the worker.
        scheduler.workerExecutor.execute(() -> localSource.insertVideos(videos));
    }

    /**
     * Returns null for a null response; otherwise it applies the same parsing rules as the
     * recommended feed.
     */
    public List<VideoProduct> parseSpecifyVideoList(MainVideoFeedResponse response) {
        if (response == null) {
            Log.w(TAG, "Invalid response from IFLowServer.getSpecifyVideoListFeed");
            return null;
        }

        return parseVideoProducts(response.getData());
    }
}
