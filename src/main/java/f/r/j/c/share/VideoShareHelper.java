/*
 * Handles the actions offered on a video item: downloading behind a storage-permission request,
 * sharing through ShareController, like/dislike and joining or leaving a forum through VideoApi.
 * It also sends analytics events and maps failures to toast messages. Download and share results
 * come back through callback objects built with this helper, and those report through the static
 * track methods. Most events go out only when statsTracker is non-null; the forum join/quit event
 * in joinOrQuitForum is sent regardless. The helper keeps download listeners per URL and registers
 * forum-join listeners in the ForumJoinEventCenter singleton.
 */
package f.r.j.c.share;

import android.app.Activity;
import android.content.Context;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import app.prefs2.AppPreferences;
import app.base.toast.ToastUtil;
import app.config2.DynamicConfig;
import app.download.DownloadListener;
import net.lanvotor.LanvoTorUtils;
import app.packages.CommonUtils;
import app.share2.ShareConstants;
import app.share2.ShareController;
import app.share2.ShareTarget;
import app.api.VideoApi;
import app.net.params.ParamResolver;
import com.garbeto.media.R;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.uc.base.share.bean.ShareEntity;
import com.uc.vidchat.model.api.protocol.StringResponse;
import com.uc.vidchat.model.entity.ForumEntity;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.text.StringsKt;

/**
 * Holds no thread confinement of its own; the download and forum chains deliver results on the
 * Android main thread, while like/dislike leave that choice to the caller.
 */
public final class VideoShareHelper implements TrackerSpec {
    /**
     * May be null, which turns off the permission prompt event, the shareIndirect event and all
     * three result trackers. The constructor copies this reference into shareProcessor, so
     * assigning a new tracker here later does not change the controller's copy.
     */
    public PageTracker statsTracker;
    /**
     * Keyed by URL; adding a second listener for the same URL replaces the first, and removal is
     * only by URL.
     */
    public ArrayMap<String, DownloadListener> urlListeners;
    public final VideoApi videoApi;
    public final ShareController shareProcessor;

    /**
     * Does nothing if the activity is finishing. Otherwise it requests both storage permissions.
     * DownloadingMarker runs at subscription, DownloadPermissionFunction maps each permission
     * result with no concurrency limit and errors not delayed, DownloadCompleteAction runs on
     * completion, error or disposal, and DownloadObserver receives the outcome with the start
     * time.
     */
    public void downloadWithPermission(final FragmentActivity fragmentActivity, final VideoProduct videoProduct, final Runnable runnable) {
        boolean reportPermission;
        if (!fragmentActivity.isFinishing()) {
            final long currentTimeMillis = System.currentTimeMillis();
            RxPermissions permissionRequester = new RxPermissions(fragmentActivity);
            // Track the permission prompt only when storage access is not granted yet
            if (permissionRequester.isGranted("android.permission.WRITE_EXTERNAL_STORAGE") && permissionRequester.isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
                reportPermission = false;
            } else {
                reportPermission = true;
                // The power_toast event is sent only when permissions are missing and a tracker
                // exists; reportPermission is still set to true without a tracker.
                PageTracker pageTracker = this.statsTracker;
                if (pageTracker != null) {
                    UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder("power_toast");
                    uTCustomHitBuilder.setEventPage(pageTracker.getPageName());
                    uTCustomHitBuilder.setProperty("spm", pageTracker.getToastSpm());
                    uTCustomHitBuilder.setProperty("ev_ct", pageTracker.getCategory());
                    UTAnalytics instance = UTAnalytics.getInstance();
                    instance.getDefaultTracker().send(uTCustomHitBuilder.build());
                }
            }
            // The start time is taken before the permission request, so any duration derived from
            // it includes the time the user spends on the prompt. The flag reportPermission tells
            // DownloadPermissionFunction whether a system prompt was shown.
            permissionRequester.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribeOn(AndroidSchedulers.mainThread()).doOnSubscribe(new DownloadingMarker<>(videoProduct)).flatMap(new DownloadPermissionFunction(this, reportPermission, runnable, videoProduct), false, Integer.MAX_VALUE).observeOn(AndroidSchedulers.mainThread()).doFinally(new DownloadCompleteAction(this, videoProduct)).subscribe(new DownloadObserver(this, videoProduct, currentTimeMillis));
        }
    }

    /**
     * The resolved target's label becomes the share entry, so the URL carries a referrer unless
     * that label is null or blank.
     */
    public void shareVideo(Context context, VideoProduct videoProduct, Runnable runnable) {
        ShareDownloadListener shareCallback = new ShareDownloadListener(this, videoProduct, runnable);
        ShareTarget sharePlatform = getSharePlatform();
        this.shareProcessor.shareToTarget(context, buildShareEntity(context, videoProduct, sharePlatform.label), shareCallback);
    }

    /**
     * Returns a cold Observable scheduled on the IO pool; nothing is sent until the caller
     * subscribes, and the caller picks the observing thread.
     */
    public Observable<StringResponse> likeVideo(VideoProduct videoProduct) {
        return this.videoApi.likeVideo(buildParams(videoProduct)).subscribeOn(Schedulers.io());
    }

    /**
     * Same request parameters as likeVideo, built by buildParams, sent to the dislike endpoint.
     */
    public Observable<StringResponse> dislikeVideo(VideoProduct videoProduct) {
        return this.videoApi.dislikeVideo(buildParams(videoProduct)).subscribeOn(Schedulers.io());
    }

    /**
     * Does nothing when the product has no forum entity. A join flag of 0 sends "in" and any other
     * value sends "out". ForumJoinObserver gets the result on the main thread.
     */
    public void joinOrQuitForum(VideoProduct videoProduct) {
        ForumEntity forumEntity = videoProduct.getForumEntity();
        if (forumEntity != null) {
            boolean join = forumEntity.getJoinInFlag() == 0;
            String forumId = String.valueOf(forumEntity.getId());
            Map<String, String> params = new HashMap<>();
            params.put("forum_id", forumId);
            // The user id is read from AppPreferences under a fixed key, the same key buildParams
            // uses.
            params.put("user_id", AppPreferences.Companion.getString("baafac10c461b60667cc82faeef6b117S"));
            this.videoApi.joinForum(join ? "in" : "out", params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ForumJoinObserver(forumEntity));
            // The event name follows the same flag test as the request direction: 0 gives "join",
            // anything else "quit".
            String eventName = forumEntity.getJoinInFlag() == 0 ? "join" : "quit";
            UTHitBuilders.UTControlHitBuilder uTControlHitBuilder = new UTHitBuilders.UTControlHitBuilder("page_vidchat_home", eventName);
            uTControlHitBuilder.setProperty("ev_ct", "feed");
            uTControlHitBuilder.setProperty("spm", CommonUtils.buildVidchatKey("home", "video", "ul2"));
            uTControlHitBuilder.setProperty("chat_id", "" + forumEntity.getId());
            StringBuilder sb = new StringBuilder();
            // Starting from an empty builder makes reco_id an empty string rather than null when
            // the product has no reco id.
            sb.append("");
            String recoId = videoProduct.getRecoId();
            // A null reco id is sent as an empty reco_id.
            if (recoId != null) {
                sb.append(recoId);
            }
            uTControlHitBuilder.setProperty("reco_id", sb.toString());
            uTControlHitBuilder.setProperty("item_id", "" + videoProduct.getItemId());
            UTAnalytics instance = UTAnalytics.getInstance();
            instance.getDefaultTracker().send(uTControlHitBuilder.build());
        }
    }

    /**
     * Asked again on every shareVideo call, so a change in the controller's resolved target shows
     * up on the next share.
     */
    public ShareTarget getSharePlatform() {
        return this.shareProcessor.resolveTarget();
    }

    /**
     * The controller is created here and given the same tracker reference, so both report to one
     * page.
     */
    public VideoShareHelper(VideoApi videoApi, PageTracker pageTracker) {
        this.videoApi = videoApi;
        this.statsTracker = pageTracker;
        this.urlListeners = new ArrayMap<>();
        this.shareProcessor = new ShareController();
        this.shareProcessor.statsTracker = this.statsTracker;
    }

    /**
     * user_id and item_id are always present; reco_id, reco_tm, owner_id and forum_id are added
     * only when non-null. Example: item 42, no reco data, owner "u9", forum 7 gives {user_id,
     * item_id="42", owner_id="u9", forum_id="7"}.
     */
    public final Map<String, String> buildParams(VideoProduct videoProduct) {
        ArrayMap<String, String> arrayMap = new ArrayMap<>();
        arrayMap.put("user_id", AppPreferences.Companion.getString("baafac10c461b60667cc82faeef6b117S"));
        arrayMap.put("item_id", String.valueOf(videoProduct.getItemId()));
        String recoId = videoProduct.getRecoId();
        String forumId = null;
        if (recoId != null) {
            arrayMap.put("reco_id", recoId);
        }
        String recoTm = videoProduct.getRecoTm();
        if (recoTm != null) {
            arrayMap.put("reco_tm", recoTm);
        }
        String fromUserId = videoProduct.getFromUserId();
        if (fromUserId != null) {
            arrayMap.put("owner_id", fromUserId);
        }
        ForumEntity forumEntity = videoProduct.getForumEntity();
        if (forumEntity != null) {
            forumId = String.valueOf(forumEntity.getId());
        }
        if (forumId != null) {
            arrayMap.put("forum_id", forumId);
        }
        return arrayMap;
    }

    /**
     * The singleton holds one listener per forum id, so registering again for the same id replaces
     * the earlier listener.
     */
    public void addResultCallback(long forumId, ForumJoinEventCenter.ForumJoinListener forumJoinListener) {
        ForumJoinEventCenter.Companion.getInstance().listenersById.put(forumId, forumJoinListener);
    }

    public void removeResultCallback(ForumJoinEventCenter.ForumJoinListener forumJoinListener) {
        // Goes through the values view, so it removes a mapping by listener identity without
        // needing the forum id; per the Collection contract only one matching mapping is removed.
        ForumJoinEventCenter.Companion.getInstance().listenersById.values().remove(forumJoinListener);
    }

    public void addUrlListener(String url, DownloadListener downloadListener) {
        this.urlListeners.put(url, downloadListener);
    }

    public void removeUrlListener(String url) {
        this.urlListeners.remove(url);
    }

    /**
     * Uses the configured prefix, or ShareConstants.shareBaseUrl when the config has none, then
     * the item id and a fixed query. Example: prefix P, item 42, entry "wa" gives
     * P42?uc_param_str=vesvla&referrer=utm_source@wa before LanvoTorUtils expands it.
     */
    public final ShareEntity buildShareEntity(Context context, VideoProduct videoProduct, String shareEntry) {
        DynamicConfig.Accessor accessor = DynamicConfig.Companion;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(accessor.get("video_out_share_link_prefix", ShareConstants.shareBaseUrl));
        stringBuilder.append(videoProduct.getItemId());
        stringBuilder.append("?uc_param_str=vesvla");
        String url = stringBuilder.toString();
        // Null and whitespace-only entries both count as blank, so neither adds a referrer.
        boolean blank = true;
        if (!(shareEntry == null || StringsKt.isBlank(shareEntry))) {
            blank = false;
        }
        // Append the referrer only when a share entry is given
        if (!blank) {
            url = url + "&referrer=utm_source@" + shareEntry;
        }
        // The referrer is appended before expansion, so the expanded URL is built from the
        // complete query.
        url = new LanvoTorUtils(new ParamResolver()).expandLanvoTorUrl(url, true);
        ShareEntity shareEntity = new ShareEntity();
        shareEntity.shareType = "text/plain";
        shareEntity.title = context.getString(R.string.app_name);
        shareEntity.text = context.getString(R.string.video_share_desc);
        shareEntity.url = url;
        // The entity is plain text with the app name as title and a fixed description string; only
        // the URL depends on the product.
        shareEntity.style = 1;
        return shareEntity;
    }

    /**
     * When a tracker is set, the product must have a forum entity or a NullPointerException is
     * thrown before any share starts. The share is sent with a null entry, so the URL has no
     * referrer, while the event reports share_entry "default".
     */
    public void shareIndirect(Activity activity, VideoProduct videoProduct) {
        PageTracker pageTracker = this.statsTracker;
        if (pageTracker != null) {
            UTHitBuilders.UTControlHitBuilder uTControlHitBuilder = new UTHitBuilders.UTControlHitBuilder(pageTracker.getPageName(), "share_indirect");
            uTControlHitBuilder.setProperty("spm", pageTracker.getRight5Spm());
            uTControlHitBuilder.setProperty("reco_tm", videoProduct.getRecoTm());
            uTControlHitBuilder.setProperty("reco_id", videoProduct.getRecoId());
            uTControlHitBuilder.setProperty("item_id", "" + videoProduct.getItemId());
            uTControlHitBuilder.setProperty("item_type", "" + videoProduct.getItemType());
            StringBuilder sb = new StringBuilder();
            // chat_id is the forum id rendered as a string through this builder.
            sb.append("");
            ForumEntity forumEntity = videoProduct.getForumEntity();
            if (forumEntity != null) {
                sb.append(forumEntity.getId());
                uTControlHitBuilder.setProperty("chat_id", sb.toString());
                uTControlHitBuilder.setProperty("position", "0");
                uTControlHitBuilder.setProperty("ac", "share");
                uTControlHitBuilder.setProperty("ev_ct", pageTracker.getCategory());
                uTControlHitBuilder.setProperty("share_entry", "default");
                pageTracker.fillProductProperties(videoProduct, uTControlHitBuilder);
                UTAnalytics instance = UTAnalytics.getInstance();
                instance.getDefaultTracker().send(uTControlHitBuilder.build());
            } else {
                throw new NullPointerException();
            }
        }
        // Unlike shareVideo, this calls share rather than shareToTarget and uses
        // ShareTrackingListener as its callback.
        this.shareProcessor.share(activity, buildShareEntity(activity, videoProduct, null), new ShareTrackingListener(this, videoProduct));
    }

    // Static helpers used by the share and download callbacks
    public static final Unit trackDirectShareResult(VideoShareHelper videoShareHelper, int result, VideoProduct videoProduct, String shareEntry) {
        PageTracker pageTracker = videoShareHelper.statsTracker;
        Unit unit = null;
        if (pageTracker != null) {
            UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder("directshare_result");
            uTCustomHitBuilder.setEventPage(pageTracker.getPageName());
            uTCustomHitBuilder.setProperty("ev_ct", pageTracker.getCategory());
            uTCustomHitBuilder.setProperty("spm", pageTracker.getRight4Spm());
            pageTracker.fillProductProperties(videoProduct, uTCustomHitBuilder);
            uTCustomHitBuilder.setProperty("share_entry", shareEntry);
            uTCustomHitBuilder.setProperty("result", String.valueOf(result));
            UTAnalytics instance = UTAnalytics.getInstance();
            instance.getDefaultTracker().send(uTCustomHitBuilder.build());
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    /**
     * Same event layout as trackDirectShareResult, with a different event name and spm.
     */
    public static final Unit trackIndirectShareResult(VideoShareHelper videoShareHelper, int result, VideoProduct videoProduct, String shareEntry) {
        PageTracker pageTracker = videoShareHelper.statsTracker;
        Unit unit = null;
        if (pageTracker != null) {
            UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder("indirectshare_result");
            uTCustomHitBuilder.setEventPage(pageTracker.getPageName());
            uTCustomHitBuilder.setProperty("ev_ct", pageTracker.getCategory());
            uTCustomHitBuilder.setProperty("spm", pageTracker.getRight5Spm());
            pageTracker.fillProductProperties(videoProduct, uTCustomHitBuilder);
            uTCustomHitBuilder.setProperty("share_entry", shareEntry);
            uTCustomHitBuilder.setProperty("result", String.valueOf(result));
            UTAnalytics instance = UTAnalytics.getInstance();
            instance.getDefaultTracker().send(uTCustomHitBuilder.build());
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    /**
     * downloadTime is sent as its decimal string in down_tm; whatever the caller passes goes
     * through unchanged.
     */
    public static final Unit trackDownloadResult(VideoShareHelper videoShareHelper, int result, VideoProduct videoProduct, long downloadTime) {
        PageTracker pageTracker = videoShareHelper.statsTracker;
        Unit unit = null;
        if (pageTracker != null) {
            UTHitBuilders.UTCustomHitBuilder uTCustomHitBuilder = new UTHitBuilders.UTCustomHitBuilder("download_result");
            uTCustomHitBuilder.setEventPage(pageTracker.getPageName());
            uTCustomHitBuilder.setProperty("ev_ct", pageTracker.getCategory());
            uTCustomHitBuilder.setProperty("spm", pageTracker.getRight3Spm());
            pageTracker.fillProductProperties(videoProduct, uTCustomHitBuilder);
            uTCustomHitBuilder.setProperty("down_tm", String.valueOf(downloadTime));
            uTCustomHitBuilder.setProperty("result", String.valueOf(result));
            UTAnalytics instance = UTAnalytics.getInstance();
            instance.getDefaultTracker().send(uTCustomHitBuilder.build());
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    /**
     * Branch order matters. SocketTimeoutException and ConnectException are IOExceptions, so they
     * are tested first to get the network message instead of reaching the ENOSPC test.
     */
    public final void showErrorToast(Throwable e) {
        int messageId;
        ToastUtil toastUtil;
        String message;
        if ((e instanceof SocketTimeoutException) || (e instanceof ConnectException)) {
            toastUtil = ToastUtil.INSTANCE;
            messageId = R.string.network_error;
        } else if ((e instanceof IOException) && (message = e.getMessage()) != null && StringsKt.contains((CharSequence) message, (CharSequence) "ENOSPC", false)) {
            toastUtil = ToastUtil.INSTANCE;
            messageId = R.string.download_no_space;
        } else if ((e instanceof SecurityException) && "android.permission.WRITE_EXTERNAL_STORAGE".equals(e.getMessage())) {
            toastUtil = ToastUtil.INSTANCE;
            messageId = R.string.please_grant_storage_permission_before_you_download;
        } else {
            // Every other error, including null, ends here with the generic HTTP error message.
            toastUtil = ToastUtil.INSTANCE;
            messageId = R.string.http_error;
        }
        toastUtil.showToast(messageId);
    }
}
