/*
 * Holds the video-detail data layer: a result LiveData for a single video, a province LiveData,
 * the API services and a Gson instance. All are public fields that the package's observers read
 * and write directly. Construction immediately starts an LBS request, and its LbsObserver replaces
 * the random initial province on the main thread. parseVideoFeed joins a feed response's items
 * with its forum and user lists to build VideoProduct objects. uploadVoice hashes and signs an
 * audio file, uploads it and hands the result to UploadObserver, which posts the comment and
 * reports the outcome through sendCommentResult.
 */
package app.detail;

import android.annotation.SuppressLint;
import android.util.Log;

import com.google.gson.Gson;
import com.uc.vidchat.model.api.protocol.Comment;
import com.uc.vidchat.model.api.protocol.Forum;
import com.uc.vidchat.model.api.protocol.MainVideoFeedData;
import com.uc.vidchat.model.api.protocol.MainVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.UserInfo;
import com.uc.vidchat.model.api.protocol.VideoItem;
import com.uc.vidchat.model.entity.AudioComment;
import com.uc.vidchat.model.entity.AudioCommentList;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;

import app.api.LbsApi;
import app.api.UploadApi;
import app.api.VideoApi;
import app.core.base.AppExecutors;
import app.feed.state.Resource;
import app.packages.CommonUtils;
import app.util.random.RandomMessageHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class VideoDetailRepository {
    public AppExecutors scheduler;

    public VideoApi apiService;
    public UploadApi uploadService;
    public LbsApi lbsService;

    /**
     * Written by SpecifyVideoFeedObserver with either a success or an error Resource.
     */
    public androidx.lifecycle.MediatorLiveData<Resource<VideoProduct>> result;
    /**
     * Read by UploadObserver for the comment body and updated by LbsObserver.
     */
    public androidx.lifecycle.MutableLiveData<String> provinceLiveData;

    public Gson gson;

    @SuppressLint("CheckResult")
    public VideoDetailRepository(
            AppExecutors scheduler,
            VideoApi video,
            UploadApi upload,
            LbsApi lbs,
            Gson gson
    ) {
        result = new androidx.lifecycle.MediatorLiveData<>();
        // Seeded with a random message so the province has a value before the LBS response
        // arrives, or if that request fails.
        provinceLiveData = new androidx.lifecycle.MutableLiveData<>(RandomMessageHelper.randomMessage());
        this.scheduler = scheduler;

        apiService = video;
        uploadService = upload;
        lbsService = lbs;

        this.gson = gson;

        // The request runs on the IO scheduler and is observed on the main thread, which
        // LbsObserver's LiveData.setValue requires. The subscription is not kept, so it is not
        // cancelled along with the repository.
        lbsService.fetchLbsMap().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new LbsObserver(this));
    }

    /**
     * Returns null for a null response, or when any of the forum, item or user lists is null or
     * empty. Otherwise it returns a list that may be shorter than the item list, because items
     * whose forum or author cannot be matched are logged and skipped.
     */
    public List<VideoProduct> parseVideoFeed(MainVideoFeedResponse response) {
        List<VideoProduct> products = null;
        if (response == null) {
            Log.w("Detail.Repository", "Invalid response from IFLowServer.getSpecifyVideoListFeed");
            return products;
        }

        final MainVideoFeedData data = response.getData();
        final List<Forum> forumInfos = data.getForumInfoList();
        final List<VideoItem> videoItems = data.getItemList();
        final List<UserInfo> userInfos = data.getUserInfoList();
        final String recoId = data.getRecoId();
        final String recoTm = data.getRecoTm();

        if (forumInfos == null || forumInfos.size() == 0 ||
                videoItems == null || videoItems.size() == 0 ||
                userInfos == null || userInfos.size() == 0) {
            Log.w("Detail.Repository", "Invalid response from IFLowServer");
            return products;
        } else {
            products = new ArrayList<>();
            // Declared outside the loop. A product is only built when forumFind is true, so at
            // that point this always holds the current item's forum.
            ForumEntity forumEntity = null;

            for (VideoItem item : videoItems) {
                AudioCommentList commentList = new AudioCommentList();
                List<AudioComment> audioComments = new ArrayList<>();

                // pos stays 0 for every product built here.
                int pos = 0;
                int playCount = 0;
                String userId = item.getUserId();
                String userName = null;
                String userAvatar = null;

                boolean forumFind = false;
                boolean userFind = false;

                // Forums are matched by id equality, and the first matching forum wins.
                for (Forum forum : forumInfos) {
                    if (forum.getForumId() == item.getForumId()) {
                        forumFind = true;
                        forumEntity = new ForumEntity(forum.getForumId(),
                                forum.getLogoPath(),
                                forum.getForumName(),
                                forum.getDescription(),
                                forum.getVideoCount(),
                                forum.getRecentCount(),
                                forum.isJoin() ? 1 : 0);
                        break;
                    }
                }

                for (UserInfo userInfo : userInfos) {
                    // User ids are compared ignoring case, and the first match supplies the name
                    // and avatar.
                    if (userInfo.getUserId().equalsIgnoreCase(item.getUserId())) {
                        userFind = true;
                        userName = userInfo.getUserName();
                        userAvatar = userInfo.getUserLogo();
                        break;
                    }
                }

                if (forumFind && userFind) {
                    if (item.getCommentaryList() != null) {
                        // playCount comes from the commentary total, not from the number of
                        // comments parsed.
                        playCount = item.getCommentaryList().getTotal();
                        if (playCount > 0 && item.getCommentaryList().getComments() != null) {
                            final int size = item.getCommentaryList().getComments().size();
                            // i is the index in the full comment list, so skipped comments leave
                            // gaps. For example, with three comments where the second has no extra
                            // info, two AudioComments are built and tracked at positions 0 and 2.
                            for (int i = 0; i < size; i++) {
                                final Comment comment = item.getCommentaryList().getComments().get(i);

                                // Only comments with extra info become audio comments; their voice
                                // time, path and province come from it.
                                if (comment.getExtraInfo() != null) {
                                    boolean commenterFind = false;
                                    String commenterName = null;
                                    String commenterAvatar = null;
                                    for (UserInfo userInfo : userInfos) {
                                        if (userInfo.getUserId().equalsIgnoreCase(comment.getFromUser())) {
                                            commenterFind = true;
                                            commenterName = userInfo.getUserName();
                                            commenterAvatar = userInfo.getUserLogo();
                                            break;
                                        }
                                    }

                                    // A comment whose author is missing from the user list is
                                    // dropped, but the video itself is still kept.
                                    if (!commenterFind) {
                                        Log.w("Detail.Repository", "forum or user info can't be found when parse audio item");
                                        continue;
                                    }

                                    AudioComment audio = new AudioComment(
                                            comment.getCommentId(),
                                            comment.getFromUser(), commenterAvatar, commenterName, false,
                                            null, null, null, comment.getExtraInfo().getVoiceTime(),
                                            comment.getExtraInfo().getVoicePath(),
                                            comment.getExtraInfo().getProvince(),
                                            false, false, comment.getLike(), false
                                    );
                                    audioComments.add(audio);

                                    // Each parsed comment sends a load-tracking event, passing the
                                    // comment's duration multiplied by 1000.
                                    CommonUtils.trackCommentLoad(
                                            "page_vidchat_video_detail",
                                            CommonUtils.buildVidchatKey("video_detail", "video", "ll1"),
                                            "feed",
                                            recoId,
                                            item.getItemId(),
                                            item.getItemType(),
                                            i,
                                            comment.getExtraInfo().getProvince(),
                                            forumEntity.getId(),
                                            "0",
                                            comment.getCommentId(),
                                            0,
                                            audio.getDuration() * 1000);
                                }
                            }
                        }
                    }

                    // lastIndex is -1 when the item has no commentary list.
                    commentList.setLastIndex(item.getCommentaryList() != null ?
                            item.getCommentaryList().getLastIndex() : -1);
                    commentList.getCommentList().addAll(audioComments);

                    VideoProduct prod = new VideoProduct(item.getItemId(), item.getItemType(),
                            item.getHeight(), item.getWidth(), item.getPicturePath(),
                            item.getVideoPath(), userId, userName, userAvatar,
                            playCount, pos, commentList, item.getVideoDuration(), recoId, recoTm,
                            false, item.getLikeCount(), item.getDownloadCount(),
                            item.getShareCount(), item.getQuickShareCount(), item.getHasLiked(), item.getTitle(),
                            forumEntity);

                    products.add(prod);
                } else {
                    Log.w("Detail.Repository", "forum or user info can't be found when parse video item");
                }
            }
        }

        return products;
    }

    public androidx.lifecycle.MutableLiveData<String> getProvinceLiveData() {
        return provinceLiveData;
    }

    /**
     * Sends a comment-result tracking event for product with the given duration and error code.
     * UploadObserver passes "0" after posting the comment and "4" when the upload or the posting
     * fails. A null product sends nothing.
     */
    public final void sendCommentResult(VideoProduct product, long voiceDur, String errCode) {
        if (product == null) return;

        CommonUtils.trackCommentResult("page_vidchat_video_detail", CommonUtils.buildVidchatKey("video_detail", "video", "bottom"), "feed",
                product.getRecoId(),
                product.getItemId(),
                product.getItemType(),
                product.getForumEntity().getId(),
                "0",
                0,
                voiceDur,
                errCode);
    }

    /**
     * Reads the file once to compute its MD5 and closes that stream in finally; the multipart body
     * reads the file again when the request is sent. The signature is the MD5 hex of
     * "upload_vidchat_" plus the same timestamp that is passed to uploadAudio.
     */
    public void uploadVoice(String file, VideoProduct videoProduct, long voiceDur) {
        try {
            File fileToUpload = new File(file);
            RequestBody fileBody = RequestBody.create(MediaType.get("multipart/form-data"), fileToUpload);
            MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileToUpload.getName(), fileBody);
            long timestamp = System.currentTimeMillis();
            FileInputStream inputStream = new FileInputStream(fileToUpload);
            String fileMd5;
            try {
                fileMd5 = app.util.CommonUtils.md5OfStream(inputStream);
            } finally {
                inputStream.close();
            }
            String signature = app.util.CommonUtils.md5Hex("upload_vidchat_" + timestamp);

            // Subscribing and observing on the IO scheduler lets UploadObserver make its blocking
            // addComment call off the main thread.
            uploadService.uploadAudio("vidchat", fileMd5, signature, timestamp, part)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new UploadObserver(this, file, videoProduct, voiceDur));
        } catch (IOException e) {
            // An IOException while opening or hashing the file, such as for a missing file, is
            // only printed. In that case no upload starts and sendCommentResult is not called.
            e.printStackTrace();
        }
    }
}
