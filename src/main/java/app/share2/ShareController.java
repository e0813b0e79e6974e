/*
 * Shares invitation links in two ways. share goes through the share library and rewrites each
 * entity with a referrer and a short link just before it is sent, while shareToTarget picks one
 * installed app or the web sharer and sends directly. URL shortening blocks on a handoff to
 * ShortLinkTask, so callers run it on RxJava io threads and hand results to observers on the main
 * thread. Panel clicks come back through ForwardingShareCallback into handleSpecialTarget, which
 * saves the chosen app for resolveTarget to reuse.
 */
package app.share2;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.uc.base.share.IShare;
import com.uc.base.share.ShareCallback;
import com.uc.base.share.ShareManager;
import com.uc.base.share.bean.ShareConfig;
import com.uc.base.share.bean.ShareEntity;
import com.uc.vidchat.R;
import com.uc.vidchat.business.feedback.FeedbackActivity;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import app.prefs2.AppPreferences;
import app.share.result.ShareConfigStore;
import app.base.toast.ToastUtil;
import f.r.j.c.share.PageTracker;
import app.packages.CommonUtils;
import app.packages.InstalledPackages;
import common.thread.TaskExecutor;
import app.config2.DynamicConfig;
import util.text.StringFormatter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;

/**
 * <ul>
 *     <li>Manages share UI (share panel, click on item, etc.)</li>
 *     <li>Tracks share statistics</li>
 *     <li>Opens web share targets (e.g. the Facebook sharer page)</li>
 * </ul>
 */
public class ShareController {
    /**
     * Maps lower-cased long referral URLs to their short form and is shared by all instances;
     * every access locks the map itself. Lookup and insert take the lock separately, so two
     * threads may both shorten the same URL and the later put wins.
     */
    public static HashMap<String, String> shortLinkCache = new HashMap<>();
    /**
     * Set from outside. While it is null, a feedback click opens the feedback page without sending
     * analytics.
     */
    public PageTracker statsTracker;

    public ShareController() {
        ShareConfigStore configStore = ShareConfigStore.SingletonHolder.instance;
        // The default panel is built only when the shared store has neither list, so a config
        // applied earlier is kept.
        if (configStore.multilinePackageList == null && configStore.packageList == null) {
            Context context = CommonUtils.get();
            ShareConfig shareConfig = new ShareConfig();
            shareConfig.visibleCount = 6;
            // The panel has two rows: five messaging apps, then the copy-link tag alone. The
            // feedback tag is not placed in this panel.
            shareConfig.addPanelItemRow(new String[]{"com.whatsapp", "com.facebook.katana", "com.twitter.android", "jp.naver.line.android", "com.facebook.orca"});
            shareConfig.addPanelItemRow(new String[]{ShareConstants.copyLinkTag});
            shareConfig.appKeyForShortLink = "YOUR_APP_KEY";
            shareConfig.signKeyForShortLink = "YOUR_SIGN_KEY";
            shareConfig.requestUrlForShortLink = ShareConstants.shortLinkUrl;
            shareConfig.itemChainStyle = 0;
            shareConfig.itemWidth = context.getResources().getDimensionPixelSize(R.dimen.share_panel_item_width);
            shareConfig.itemMargin = context.getResources().getDimensionPixelSize(R.dimen.share_panel_item_margin);
            ShareConfigStore.SingletonHolder.instance.applyConfig(shareConfig);
        }
    }

    /**
     * Returns referral link.
     *
     * @param dest - target channel for sharing
     * @param context
     * @return shared url
     */
    public String referralLink(String dest, Context context) {
        // E.g. dest com.whatsapp gives the store URL with referrer utm_source@whatsapp and id set
        // to this app's package name.
        String url = StringFormatter.newBuilder("https://play.google.com/store/apps/details?referrer=utm_source@")
                .append(channelName(dest))
                .append("&id=")
                .append(context.getPackageName())
                .toString();
        String shortUrl;
        synchronized (shortLinkCache) {
            // Keys are lower-cased, so URLs that differ only in case share one entry.
            shortUrl = shortLinkCache.get(url.toLowerCase());
        }
        if (shortUrl == null) {
            shortUrl = shortenUrl(url, null);
            // Only a real short form is cached. An empty result, or the long URL handed back
            // because short links are off or shortening timed out or failed, is retried on the
            // next call.
            if (!TextUtils.isEmpty(shortUrl) && !url.equalsIgnoreCase(shortUrl)) {
                synchronized (shortLinkCache) {
                    shortLinkCache.put(url.toLowerCase(), shortUrl);
                }
            }
        }
        // Falls back to the long URL when shortening yields null.
        return shortUrl != null ? shortUrl : url;
    }

    /**
     * Handles user's click on special target, such as "copy link", "feedback", etc.
     */
    public final void handleSpecialTarget(Activity context, ShareEntity shareEntity, String target) {
        if (target == null) {
            return;
        }
        // A target beginning with ~ is compared with the two panel tags. Any other target that is
        // in preferredPackages is saved under the preference key that resolveTarget reads.
        if (target.startsWith("~")) {
            if (ShareConstants.feedbackTag.equals(target)) {
                // Tracking
                if (statsTracker != null) {
                    UTHitBuilders.UTHitBuilder builder;
                    String spm = statsTracker.getFeedbackSpm();

                    // The spm of this page is set as spm-url for the next page, so the feedback
                    // screen is attributed to it. Then a feedback control hit is sent with the spm
                    // and the category.
                    Map<String, String> properties = StringFormatter.newMap("spm-url", spm);
                    UTAnalytics.getInstance().getDefaultTracker().updateNextPageProperties(properties);
                    properties = new HashMap<>();
                    properties.put("spm", spm);
                    properties.put("ev_ct", statsTracker.getCategory());
                    builder = new UTHitBuilders.UTControlHitBuilder(statsTracker.getPageName(), "feedback");
                    builder.setProperties(properties);
                    UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
                }
                // Launch Feedback Activity
                context.startActivity(new Intent(context, FeedbackActivity.class));
            } else if (ShareConstants.copyLinkTag.equals(target)) {
                // Copy-to-clipboard
                final String url = shareEntity.url;
                // Shortening can block for up to three seconds, so it runs on an io thread, and
                // ClipboardObserver copies the result on the main thread.
                io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> {
                    // The referrer becomes utm_source@other, because channelName sends other to
                    // its default branch.
                    String content = shortenUrl(appendReferrer(url, "other"), null);
                    if (!TextUtils.isEmpty(null)) {
                        content = StringFormatter.concat(content, null);
                    }
                    emitter.onNext(content);
                    emitter.onComplete();
                })
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ClipboardObserver(this, context));
                // The toast is shown right away, before the asynchronous copy finishes.
                ToastUtil.INSTANCE.show(R.string.copy_link_hint);
            }
        } else if (ShareConstants.preferredPackages.contains(target)) {
            AppPreferences.Companion.putString("30ed69be97750d2e27b6eb2a38073089", target);
        }
    }

    /**
     * Starts ShortLinkTask and waits on the Exchanger for its result, offering an empty string in
     * return, so the calling thread blocks for up to three seconds. Any exception, including the
     * timeout or an interrupt, yields the long URL. With short links disabled, the long URL is
     * returned unchanged.
     */
    public static String shortenUrl(String longUrl, String hint) {
        String shortUrl;
        if (DynamicConfig.get("enable_share_short_link", false)) {
            try {
                Exchanger exchanger = new Exchanger();
                TaskExecutor.execute(new ShortLinkTask(longUrl, hint, exchanger));
                shortUrl = (String) exchanger.exchange("", 3000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                shortUrl = longUrl;
                e.printStackTrace();
            }
        } else {
            shortUrl = longUrl;
        }
        return shortUrl;
    }

    /**
     * E.g. a URL ending in ?v=1 with dest com.whatsapp gets &referrer=utm_source@whatsapp
     * appended.
     */
    public final String appendReferrer(String url, String dest) {
        Uri shareUri = Uri.parse(url);
        Uri.Builder uriBuilder = shareUri.buildUpon();
        String referrer = StringFormatter.newBuilder("utm_source@").append(channelName(dest)).toString();
        uriBuilder.appendQueryParameter("referrer", referrer);
        // Uri.toString() is encoding the parameters implicitly,
        // so we need to decode them all.
        return Uri.decode(uriBuilder.build().toString());
    }

    /**
     * Tries the saved choice if that app is still installed, then each preferred package in order,
     * and falls back to web_facebook. Values saved by handleSpecialTarget always come from
     * preferredPackages, and each of those has a ShareTarget entry.
     */
    public ShareTarget resolveTarget() {
        String savedTarget = AppPreferences.getString("30ed69be97750d2e27b6eb2a38073089");
        InstalledPackages packages = InstalledPackages.getInstance();
        if (!TextUtils.isEmpty(savedTarget) && packages.hasPackage(savedTarget)) {
            return ShareTarget.findTarget(savedTarget);
        }

        for (String pkg : ShareConstants.preferredPackages) {
            if (packages.hasPackage(pkg)) {
                return ShareTarget.findTarget(pkg);
            }
        }
        return ShareTarget.findTarget("web_facebook");
    }

    public void share(Activity activity, ShareEntity shareEntity, NoOpShareCallback callback) {
        IShare share = ShareManager.createShareInstance(ShareManager.Type.TypePreset);
        ForwardingShareCallback forwardingCallback = new ForwardingShareCallback(this, activity, shareEntity, callback);
        // Runs for the target actually picked, so the channel in both the short link and the url
        // referrer matches that app.
        share.setShareInterceptor((entity, target, shareCallback) -> {
            entity.text += referralLink(target, activity);
            entity.url = appendReferrer(entity.url, target);
            return false;
        });
        // The forwarding callback lets panel clicks reach handleSpecialTarget before the caller's
        // own callback.
        share.share(activity, shareEntity, forwardingCallback);
    }

    public void openReader(String targetKey, ShareEntity shareEntity) {
        // The URL is shortened on an io thread, and ReaderLinkObserver opens the page and copies
        // the link on the main thread.
        io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> {
            emitter.onNext(shortenUrl(shareEntity.url, null));
            emitter.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ReaderLinkObserver(this, targetKey, shareEntity));
    }

    public final void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }

    public void shareToTarget(final Context context, final ShareEntity shareEntity, final ShareCallback callback) {
        io.reactivex.Observable.create((io.reactivex.ObservableOnSubscribe<Object>) emitter -> {
            // For the web fallback, packageName is the key web_facebook, which ShareLinkObserver
            // recognises as a web target.
            emitter.onNext(resolveTarget().packageName);
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(target -> {
                    String shortUrl = referralLink((String) target, context);
                    shareEntity.text = StringFormatter.join(new StringBuilder(), shareEntity.text, shortUrl);
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ShareLinkObserver(this, shareEntity, context, callback));
    }

    /**
     * Maps a target to the channel word used in referrers. Null stays null, the panel tags and
     * known packages get fixed names, and anything else, web_facebook included, becomes other.
     */
    public String channelName(String dest) {
        if (dest == null) {
            return null;
        }
        if (ShareConstants.feedbackTag.equals(dest)) {
            return "feedback";
        }
        if (ShareConstants.copyLinkTag.equals(dest)) {
            return "copylink";
        }
        switch (dest) {
            case "com.whatsapp":
                return "whatsapp";
            case "com.facebook.katana":
                return "facebook";
            case "com.twitter.android":
                return "twitter";
            case "com.facebook.orca":
                return "messenger";
            case "jp.naver.line.android":
                return "line";
            case "More":
                return  "more";
            default:
                return "other";
        }
    }
}
