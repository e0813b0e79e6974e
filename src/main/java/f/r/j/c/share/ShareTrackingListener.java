/*
 * Ties one video product to the helper's share machinery. The helper's shareProcessor turns a
 * package name into a platform label. Its statsTracker, when present, supplies the page name, spm
 * and category for the hit. Only onShareEvent with type 3 changes state, namely the product's
 * share count.
 */
package f.r.j.c.share;

import app.share2.NoOpShareCallback;
import app.share2.ShareController;
import com.uc.vidchat.model.entity.VideoProduct;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Share callback for the indirect path. On event code 3 it counts the share and sends a
 * share_panel hit. Results go through trackIndirectShareResult.
 */
public final class ShareTrackingListener extends NoOpShareCallback {
    public final VideoShareHelper helper;
    public final VideoProduct videoProduct;

    public ShareTrackingListener(VideoShareHelper videoShareHelper, VideoProduct videoProduct) {
        this.helper = videoShareHelper;
        this.videoProduct = videoProduct;
    }

    @Override
    public void onShareCancel(int cancelType, String pkgName, String className) {
        VideoShareHelper videoShareHelper = this.helper;
        // Cancel passes pkgName to channelName as it arrives. Fail and success reject a null name
        // first.
        VideoShareHelper.trackIndirectShareResult(videoShareHelper, 0, this.videoProduct, videoShareHelper.shareProcessor.channelName(pkgName));
    }

    @Override
    public void onShareEvent(int type, int panelType, String pkgName, String className) {
        // All other event types are ignored, with no count change and no hit.
        if (type == 3) {
            // Package names containing "~" are not counted as shares
            if (pkgName != null && !StringsKt.contains(pkgName, "~", false)) {
                VideoProduct videoProduct = this.videoProduct;
                videoProduct.setShareCount(videoProduct.getShareCount() + 1);
            }
            VideoShareHelper videoShareHelper = this.helper;
            VideoProduct product = this.videoProduct;
            ShareController shareController = videoShareHelper.shareProcessor;
            PageTracker pageTracker = videoShareHelper.statsTracker;
            // Without a statsTracker the count still rises, but no hit is sent.
            if (pageTracker != null) {
                String label = shareController.channelName(pkgName);
                Intrinsics.checkExpressionValueIsNotNull(label, "getSharePlatformLabel(pkgName)");
                UTHitBuilders.UTHitBuilder builder = new UTHitBuilders.UTControlHitBuilder(pageTracker.getPageName(), "share_panel");
                builder.setProperty("spm", pageTracker.getRight5Spm());
                builder.setProperty("ev_ct", pageTracker.getCategory());
                builder.setProperty("share_entry", label);
                builder.setProperty("ac", "share");
                builder.setProperty("reco_tm", product.getRecoTm());
                // Only the exact label "More" gets position "2"; every other label is sent without
                // a position property.
                if (Intrinsics.areEqual("More", label)) {
                    builder.setProperty("position", "2");
                }
                // This throws if the product has no forum entity; the hit is then never sent,
                // although the count has already been raised.
                pageTracker.fillProductProperties(product, builder);
                UTAnalytics instance = UTAnalytics.getInstance();
                Intrinsics.checkExpressionValueIsNotNull(instance, "UTAnalytics.getInstance()");
                instance.getDefaultTracker().send(builder.build());
            }
        }
    }

    @Override
    public void onShareFail(int failType, String pkgName, String className, String msg) {
        if (pkgName != null) {
            VideoShareHelper videoShareHelper = this.helper;
            VideoShareHelper.trackIndirectShareResult(videoShareHelper, 0, this.videoProduct, videoShareHelper.shareProcessor.channelName(pkgName));
            return;
        }
        Intrinsics.checkNotNullParameter(pkgName, "pkgName");
        throw null;
    }

    @Override
    public void onShareSuccess(String pkgName, String className) {
        if (pkgName != null) {
            VideoShareHelper videoShareHelper = this.helper;
            VideoShareHelper.trackIndirectShareResult(videoShareHelper, 1, this.videoProduct, videoShareHelper.shareProcessor.channelName(pkgName));
            return;
        }
        Intrinsics.checkNotNullParameter(pkgName, "pkgName");
        throw null;
    }
}
