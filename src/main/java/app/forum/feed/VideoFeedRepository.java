/*
 * Holds the feed state shared with the observers in this package. FeedObserver writes into result,
 * JoinForumObserver writes into forumLiveData, and convertToProducts turns a server response into
 * video products. Conversion must run on the main thread, because it calls setValue. It first
 * publishes the response's forum and then attaches that forum to every product it builds. Items
 * without a matching user or with a negative size are dropped. A load analytics event is sent
 * whenever the response carries items.
 */
package app.forum.feed;

import java.util.HashMap;
import android.util.Log;

import com.uc.vidchat.model.api.protocol.Forum;
import com.uc.vidchat.model.api.protocol.ForumVideoFeedData;
import com.uc.vidchat.model.api.protocol.ForumVideoFeedResponse;
import com.uc.vidchat.model.api.protocol.UserInfo;
import com.uc.vidchat.model.api.protocol.VideoItem;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.packages.CommonUtils;
import app.feed.state.Resource;
import app.api.VideoApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class VideoFeedRepository {
    private static final String TAG = "FVF.Repository";

    public VideoApi feedService;

    /**
     * The constructor seeds this with success(null), so observers see a settled, non-loading
     * status before the first request.
     */
    public androidx.lifecycle.MediatorLiveData<Resource<List<VideoProduct>>> result = new androidx.lifecycle.MediatorLiveData<>();

    /**
     * A value of -1 means no fetch has been recorded yet, and nothing in this class updates it.
     */
    public Long lastFetchTime = -1L;

    public Long lastSuccessTime = -1L;

    public androidx.lifecycle.MutableLiveData<com.uc.vidchat.model.entity.ForumEntity> forumLiveData = new androidx.lifecycle.MutableLiveData<>();


    public int pageNumber = 1;

    public VideoFeedRepository(VideoApi feedService) {
        this.feedService = feedService;

        result.setValue(Resource.success(null));
    }


    public List<VideoProduct> convertToProducts(ForumVideoFeedResponse response) {
        // A null response yields null rather than an empty list, so callers must tell the two
        // apart.
        if (response == null) {
            Log.w(TAG, "Invalid response from IFLowServer");
            return null;
        }
        ForumVideoFeedData data = response.getData();
        // The recommendation id and time are copied into every product, so later click tracking
        // can report the batch an item came from.
        String recoId = data.getRecoId();

        String recoTm = data.getRecoTm();

        List<Forum> forums = data.getForumInfoList();
        List<VideoItem> videoItems = data.getItemList();
        List<UserInfo> users = data.getUserInfoList();

        // Only the first forum in the list is used, with isJoin turned into the 0 or 1 flag that
        // JoinForumObserver later flips.
        if (forums != null && forums.size() > 0) {
            Forum firstForum = forums.get(0);
            com.uc.vidchat.model.entity.ForumEntity forum =
                    new com.uc.vidchat.model.entity.ForumEntity(
                            firstForum.getForumId(),
                            firstForum.getLogoPath(),
                            firstForum.getForumName(),
                            firstForum.getDescription(),
                            firstForum.getVideoCount(),
                            firstForum.getRecentCount(),
                            firstForum.isJoin() ? 1 : 0);
            // This must run before the item loop, because each product takes
            // forumLiveData.getValue(). When the response has no forum, products keep the forum
            // from an earlier response.
            forumLiveData.setValue(forum);
        }


        List<VideoProduct> list = new ArrayList<>();
        for (VideoItem item : videoItems) {
            String userName = null;
            String userAvatar = null;

            boolean dataValidate = true;
            String error = "";

            boolean uiValidate = true;
            // An item whose user id matches a user entry, compared case-insensitively, takes that
            // user's name and logo. The loop stops at the first match.
            for (UserInfo userInfo : users) {
                if (userInfo.getUserId().equalsIgnoreCase(item.getUserId())) {
                    userName = userInfo.getUserName();
                    userAvatar = userInfo.getUserLogo();
                    uiValidate = true;
                    break;
                } else {
                    uiValidate = false;
                    error = "Not found user info";
                }
            }


            // Only negative sizes are rejected. For example, a height of -1 drops the item, while
            // a height of 0 keeps it.
            if (item.getHeight() < 0 || item.getWidth() < 0) {
                error = "Invalid video width or height";
                dataValidate = false;
            }

            // Items without a matching user or with invalid size are dropped.
            if (!uiValidate || !dataValidate) {
                Log.w(TAG, "Drop this video product cause: " + error);
                continue;
            }

            // The zeros, null and false are fixed defaults for the fields in those positions. The
            // last argument ties each product to the forum currently published.
            VideoProduct product =
                    new VideoProduct(
                            item.getItemId(),
                            item.getItemType(),
                            item.getHeight(),
                            item.getWidth(),
                            item.getPicturePath(),
                            item.getVideoPath(),
                            item.getUserId(),
                            userName,
                            userAvatar,
                            0,
                            0,
                            null,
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
                            forumLiveData.getValue());



            product.setDownloadCount(item.getDownloadCount());

            product.setShareCount(item.getShareCount());

            product.setQuickShareCount(item.getQuickShareCount());

            product.setLikeCount(item.getLikeCount());

            product.setHasLiked(item.getHasLiked());
            product.setTitle(item.getTitle());

            list.add(product);
        }

        String spm = CommonUtils.concatStrings("chat", "video");
        // chatId is the id of whatever forum is currently published, and it goes into the
        // analytics event below.
        long chatId = forumLiveData.getValue().getId();
      List<VideoItem> videoItemList = data.getItemList();
      // The event is sent whenever the response has items, even when every item was dropped above,
      // because it is built from the raw item list and not from the products.
      if (videoItemList.size() > 0) {
        Map<String, String> properties = new HashMap<>();
        properties.put("ac", "load");
        properties.put("reco_id", data.getRecoId());
        properties.put("reco_tm", data.getRecoTm());
        properties.put("trace_pv", data.getTracePv());

        properties.put("chat_id", String.valueOf(chatId));
        properties.put("ev_ct", "chat");
        properties.put("spm", spm);

        JSONArray items = new JSONArray();
        // Each item is appended as a JSON entry, and the whole array is sent as a single string
        // property.
        app.util.CommonUtils.forEachNonEmpty(
                videoItemList,
                videoItem -> {
                  CommonUtils.appendVideoItem(items, (VideoItem) videoItem);
                });
        properties.put("items", items.toString());

        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder("load");
        builder.setEventPage("page_vidchat_chat");
        builder.setProperties(properties);
        UTAnalytics.s_instance.getDefaultTracker().send(builder.build());
      }


        return list;
    }
}
