/*
 * Shares a ShareEntity to one target app named by package and class, or through the system panel
 * when the package is empty. doShare first lets the interceptor veto the share, then prepares the
 * data. A stream without a local file is downloaded; otherwise a short link may be generated; when
 * neither takes over, IntentCallback.onSuccess runs at once. IntentCallback turns the entity into
 * ShareParams, sends them with a ShareSender and relays the outcome to the ShareCallback through
 * ResultReporter. ClipboardCallback is an alternative result handler that copies the link or text
 * instead.
 */
package share.impl;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.share.ShareFilter;
import share.sdk.api.ShareListener;
import share.sdk.api.bean.ShareParams;
import share.sdk.api.intent.ShareIntent;
import share.sdk.api.intent.ShareSender;
import share.sdk.api.intent.ShareSenderFactory;
import app.share.result.MediaDownloadCallback;
import app.share.result.ShareResultCallback;
import share.media.download.ShareMediaDownloader;
import app.util.CommonUtils;

import com.uc.base.share.R;
import com.uc.base.share.ShareCallback;
import com.uc.base.share.ShareHelper;
import com.uc.base.share.bean.ErrorCode;
import com.uc.base.share.bean.ShareEntity;
import com.uc.base.share.extend.data.IShareMediaDownloadDelegate;
import com.uc.base.share.extend.data.ShareDataProcessorManager;

/**
 * 跳转三方应用分享
 */
public class IntentShare extends ShareBase {
    public final String mClassName;
    public final String mPackageName;
    /**
     * Panel type reported with events 4 and 5; it stays 0 for a direct share().
     */
    public int index = 0;

    @Override // com.uc.base.share.IShare
    public void cancel() {
    }

    public IntentShare(String packageName, String className) {
        this.mPackageName = packageName;
        this.mClassName = className;
        // Goes through the setter and clears the filter, so this instance shares without
        // interception.
        setShareInterceptor(null);
    }

    public IntentShare(String packageName, String className, ShareFilter shareFilter) {
        this.mPackageName = packageName;
        this.mClassName = className;
        this.shareInterceptor = shareFilter;
    }

    @Override // com.uc.base.share.IShare
    public void share(Context context, ShareEntity entity, ShareCallback shareCallback) {
        CommonUtils.checkActivityContext(context);
        doShare(context, entity, shareCallback);
        if (shareCallback != null) {
            // Event 1 is sent with panel type 0 once doShare returns, whether the send already
            // happened or is still waiting on a download or link.
            shareCallback.onShareEvent(1, 0, this.mPackageName, this.mClassName);
        }
    }

    public void doShare(Context context, ShareEntity entity, ShareCallback shareCallback) {
        boolean processData;
        // An interceptor that accepts the entity stops the share: only event 5 is reported, and
        // this path gives the callback no other result.
        if ((this.shareInterceptor != null ? this.shareInterceptor.accept(entity, this.mPackageName, this.mClassName) : false)) {
            if (shareCallback != null) {
                shareCallback.onShareEvent(5, this.index, this.mPackageName, this.mClassName);
                return;
            }
            return;
        }
        IntentCallback intentCallback = new IntentCallback(context, shareCallback);
        // only a stream without a local file has to be downloaded first
        boolean needDownload = (!TextUtils.isEmpty(entity.filePath) || TextUtils.isEmpty(entity.streamUrl)) ? false : true;
        if (needDownload) {
            IShareMediaDownloadDelegate delegate = ShareDataProcessorManager.Holder.instance.getMediaDownloadDelegate();
            (delegate == null ? new ShareMediaDownloader(context) : delegate).onDownloadFile(entity, new MediaDownloadCallback(entity, intentCallback));
            processData = true;
        } else {
            processData = false;
        }
        // The || skips the short link when a download has started. If generateShortLink returns
        // true, doShare returns and leaves the result to intentCallback. On false the share
        // proceeds now with a null url, which keeps entity.url.
        if (processData || CommonUtils.generateShortLink(entity, intentCallback)) {
            return;
        }
        intentCallback.onSuccess(entity, null);
    }

    /**
     * Copies the entity fields into new ShareParams: shareType becomes the MIME type, and
     * streamUrl is not carried over.
     */
    public final ShareParams buildShareInfo(ShareEntity entity) {
        ShareParams shareParams = new ShareParams();
        shareParams.mimeType = entity.shareType;
        shareParams.url = entity.url;
        shareParams.filePath = entity.filePath;
        shareParams.text = entity.text;
        shareParams.title = entity.title;
        shareParams.summary = entity.summary;
        shareParams.style = entity.style;
        return shareParams;
    }

    /**
     * Adapts ShareListener outcomes to the ShareCallback, tagging each with the fixed package and
     * class; a cancel is reported with code 3.
     */
    public static class ResultReporter implements ShareListener {
        public ShareCallback callback;
        public String className;
        public String packageName;

        public ResultReporter(String packageName, String className, ShareCallback shareCallback) {
            this.packageName = packageName;
            this.className = className;
            this.callback = shareCallback;
        }

        @Override // share.sdk.api.ShareListener
        public void onSuccess() {
            if (this.callback != null) {
                this.callback.onShareSuccess(this.packageName, this.className);
            }
        }

        @Override // share.sdk.api.ShareListener
        public void onFail(int errCode, String message) {
            if (this.callback != null) {
                this.callback.onShareFail(errCode, this.packageName, this.className, message);
            }
        }

        @Override // share.sdk.api.ShareListener
        public void onCancel() {
            if (this.callback != null) {
                this.callback.onShareCancel(3, this.packageName, this.className);
            }
        }
    }

    /**
     * Final step of doShare, reached directly or after a download or short link. As an inner class
     * it reads index, package and class from the owning IntentShare.
     */
    public class IntentCallback implements ShareResultCallback {
        public final ShareCallback mCallback;
        public final Context mContext;

        public IntentCallback(Context context, ShareCallback shareCallback) {
            this.mContext = context;
            this.mCallback = shareCallback;
        }

        @Override // app.share.result.ShareResultCallback
        public void onSuccess(ShareEntity entity, String url) {
            if (this.mCallback != null) {
                // Event 4 is sent before the sender is built, so it comes before any success,
                // failure or error report.
                this.mCallback.onShareEvent(4, IntentShare.this.index, IntentShare.this.mPackageName, IntentShare.this.mClassName);
            }
            ResultReporter resultReporter = new ResultReporter(IntentShare.this.mPackageName, IntentShare.this.mClassName, this.mCallback);
            ShareParams shareParams = IntentShare.this.buildShareInfo(entity);
            // A non-empty url from the preparation step, such as a short link, replaces
            // entity.url; a null or empty one keeps it.
            if (!TextUtils.isEmpty(url)) {
                shareParams.url = url;
            }
            ShareIntent shareIntent = new ShareIntent();
            String packageName = IntentShare.this.mPackageName;
            String className = IntentShare.this.mClassName;
            if (this.mContext != null) {
                ShareSender sender;
                if (TextUtils.isEmpty(packageName)) {
                    // no target app: share through the system panel
                    Log.i("ShareSDK.ShareIntent", "\u5206\u4eab\u5230\u7cfb\u7edfMore\u9762\u677f\u3002");
                    // This branch uses a fresh ShareSenderFactory with null package and class
                    // instead of the intent's own factory.
                    sender = new ShareSenderFactory().createSender(this.mContext, null, null);
                } else {
                    sender = shareIntent.senderFactory.createSender(this.mContext, packageName, className);
                }
                // Both error paths go through reportError with the ResultReporter: no sender for
                // the target gives code 1001, and a null context gives code 1000.
                if (sender == null) {
                    shareIntent.reportError(resultReporter, 1001, "Failed to createShareIntent.");
                } else {
                    sender.send(shareParams, resultReporter);
                }
            } else {
                shareIntent.reportError(resultReporter, 1000, "Invalid parameters.");
            }
            // Runs after every branch above, including both error reports, using the target's
            // package name.
            ShareHelper.incrementShareCount(this.mContext, IntentShare.this.mPackageName);
        }

        @Override // app.share.result.ShareResultCallback
        public void onFailure(@ErrorCode int errorCode, ShareEntity entity) {
            if (this.mCallback != null) {
                this.mCallback.onShareFail(errorCode, IntentShare.this.mPackageName, IntentShare.this.mClassName, null);
            }
        }

        @Override // app.share.result.ShareResultCallback
        public void onCancel(ShareEntity entity) {
            if (this.mCallback != null) {
                // Cancellation during download or link preparation is reported with code 4, unlike
                // the sender's code 3.
                this.mCallback.onShareCancel(4, IntentShare.this.mPackageName, IntentShare.this.mClassName);
            }
        }
    }

    /**
     * Result handler that puts the share link or text on the clipboard instead of launching an
     * app; its own failures use code 1004.
     */
    class ClipboardCallback implements ShareResultCallback {
        public final ShareCallback mCallback;
        public final Context mContext;

        public ClipboardCallback(Context context, ShareCallback shareCallback) {
            this.mContext = context;
            this.mCallback = shareCallback;
        }

        @Override // app.share.result.ShareResultCallback
        public void onSuccess(ShareEntity entity, String url) {
            if (this.mCallback != null) {
                this.mCallback.onShareEvent(4, IntentShare.this.index, IntentShare.this.mPackageName, IntentShare.this.mClassName);
            }
            ClipboardManager clipboardManager = (ClipboardManager) this.mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            // When there is no clipboard service, failure 1004 is reported with no message and no
            // toast is shown.
            if (clipboardManager == null) {
                if (this.mCallback != null) {
                    this.mCallback.onShareFail(1004, IntentShare.this.mPackageName, IntentShare.this.mClassName, null);
                    return;
                }
                return;
            }
            // Fallback order is the given url, then entity.url, then entity.text. For example, a
            // null url, an empty entity.url and text "hi" copies "hi".
            if (TextUtils.isEmpty(url)) {
                url = TextUtils.isEmpty(entity.url) ? entity.text : entity.url;
            }
            // Any exception from copying or showing the toast becomes failure 1004 with the
            // exception message. Success is reported only after both steps complete.
            try {
                clipboardManager.setText(url);
                Toast toast = Toast.makeText(this.mContext, null, Toast.LENGTH_SHORT);
                toast.setText(R.string.share_sdk_copy_success);
                toast.show();
                if (this.mCallback != null) {
                    this.mCallback.onShareSuccess(IntentShare.this.mPackageName, IntentShare.this.mClassName);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (this.mCallback != null) {
                    this.mCallback.onShareFail(1004, IntentShare.this.mPackageName, IntentShare.this.mClassName, e.getMessage());
                }
            }
        }

        @Override // app.share.result.ShareResultCallback
        public void onFailure(@ErrorCode int errorCode, ShareEntity entity) {
            if (this.mCallback != null) {
                this.mCallback.onShareFail(errorCode, IntentShare.this.mPackageName, IntentShare.this.mClassName, null);
            }
        }

        @Override // app.share.result.ShareResultCallback
        public void onCancel(ShareEntity entity) {
            if (this.mCallback != null) {
                this.mCallback.onShareCancel(4, IntentShare.this.mPackageName, IntentShare.this.mClassName);
            }
        }
    }
}
