/*
 * Sends a share to a Facebook app package. Plain-text shares, when an app id resource is
 * configured, go through Facebook's platform activity with a protocol version picked from the
 * installed versions cached by FacebookVersionManager. Other shares reuse GeneralIntentSender's
 * ACTION_SEND intent. Either way the intent is started for result with request code 59999, and
 * FacebookResultListener routes the reply to handleResponse, which reads the call id, error and
 * completion gesture to notify the listener. init must run first: it creates the version manager
 * that send, getBridgeArgs and handleResponse all rely on.
 */
package share.sdk.api.intent.facebook;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.uc.base.share.ShareActivityResultProxy;

import share.impl.IntentShare;
import share.sdk.api.ShareListener;
import share.sdk.api.bean.ShareParams;
import share.sdk.api.intent.ShareSender;
import share.sdk.api.intent.general.GeneralIntentSender;

import java.io.File;
import java.util.Iterator;
import java.util.UUID;

/**
 * facebook sender
 */
public class FacebookIntentSender implements ShareSender {

    public Context mContext;
    public String  mPackageName;
    public String  mClassName;

    /**
     * A fresh manager is made per init, so each sender reads the versions persisted at that
     * moment.
     */
    public FacebookVersionManager versionManager;

    @Override
    public void init(Context context, String pkg, String cls) {
        this.versionManager = new FacebookVersionManager(context);
        this.mContext = context;
        this.mPackageName = pkg;
        this.mClassName = cls;
    }

    @Override
    public boolean send(ShareParams shareParams, ShareListener shareListener) {
        // Only the context and package are checked; versionManager is set by init alongside them.
        if (mContext == null || mPackageName == null) {
            throw new RuntimeException("You must call FacebookIntentSender.init() first !");
        }
        Intent intent;
        // FACEBOOK 纯文本分享，确保 APP ID 有配置
        if ("text/plain".equals(shareParams.mimeType) && FacebookVersionManager.checkAppIdConfigured(mContext)) {
            // 从已安装版本中由高到低选取协议版本
            int maxVersion = -1;
            int protocolVersion = -1;
            // Walks installed versions from highest to lowest. maxVersion takes the first, higher
            // versions are skipped, and reaching exactly 20130618 sets the protocol to the highest
            // installed version capped at 20170417; a version below 20130618 stops the scan. E.g.
            // {20170417, 20160327, 20130618} gives 20170417, and {20160327, 20121101} leaves -1.
            // get returns a set only for the two packages the manager preloads, so mPackageName
            // must be one of them.
            Iterator<Integer> iterator = versionManager.versionsByPackage.get(mPackageName).descendingIterator();
            while (iterator.hasNext()) {
                int version = iterator.next();
                maxVersion = Math.max(maxVersion, version);
                if (20130618 <= version) {
                    if (20130618 != version) {
                        continue;
                    }
                    protocolVersion = Math.min(maxVersion, 20170417);
                }
                break;
            }
            // When no usable version is found, including for an empty set, it falls back to
            // 20140701, which isSupportedVersion accepts, so the bridge format is used.
            if (protocolVersion == -1) {
                protocolVersion = 20140701;
            }
            intent = new Intent();
            intent.setAction("com.facebook.platform.PLATFORM_ACTIVITY").setPackage(mPackageName).addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", protocolVersion).putExtra("com.facebook.platform.protocol.PROTOCOL_ACTION", "com.facebook.platform.action.request.FEED_DIALOG").putExtra("com.facebook.platform.extra.APPLICATION_ID", FacebookVersionManager.APP_ID);
            Bundle bundle = null;
            Bundle methodArgs;
            // Supported versions at or above 20140701 use the bridge format. An older or unlisted
            // result, such as a highest installed version of 20150101, takes the legacy extras
            // path.
            boolean useBridge = versionManager.isSupportedVersion(protocolVersion);
            // Facebook echoes the random call id back; handleResponse treats a reply without it as
            // unhandled.
            String callId = UUID.randomUUID().toString();
            if (useBridge) {
                // Link fields are only sent when a URL exists; otherwise METHOD_ARGS is an empty
                // bundle.
                if (!TextUtils.isEmpty(shareParams.url)) {
                    bundle = new Bundle();
                    bundle.putString("LINK", shareParams.url);
                    bundle.putBoolean("DATA_FAILURES_FATAL", false);
                    if (!TextUtils.isEmpty(shareParams.text)) {
                        bundle.putString("QUOTE", shareParams.text);
                    }
                    bundle.putString("MESSENGER_LINK", shareParams.url);
                    bundle.putString("TARGET_DISPLAY", shareParams.url);
                }
                if (bundle == null) {
                    methodArgs = new Bundle();
                } else {
                    methodArgs = bundle;
                }
                Bundle bridgeArgs = new Bundle();
                bridgeArgs.putString("action_id", callId);
                intent.putExtra("com.facebook.platform.protocol.BRIDGE_ARGS", bridgeArgs);
                intent.putExtra("com.facebook.platform.protocol.METHOD_ARGS", methodArgs);
            } else {
                if (!TextUtils.isEmpty(shareParams.url)) {
                    bundle = new Bundle();
                    bundle.putString("com.facebook.platform.extra.LINK", shareParams.url);
                    bundle.putBoolean("com.facebook.platform.extra.DATA_FAILURES_FATAL", false);
                    if (!TextUtils.isEmpty(shareParams.title)) {
                        bundle.putString("com.facebook.platform.extra.TITLE", shareParams.title);
                    }
                    if (!TextUtils.isEmpty(shareParams.text)) {
                        bundle.putString("com.facebook.platform.extra.DESCRIPTION", shareParams.text);
                    }
                    String imageUri = "";
                    if ("image/*".equals(shareParams.mimeType) && !TextUtils.isEmpty(shareParams.filePath)) {
                        imageUri = Uri.fromFile(new File(shareParams.filePath)).toString();
                    }
                    bundle.putString("com.facebook.platform.extra.IMAGE", imageUri);
                }
                // The legacy protocol carries the call id and link fields as top-level extras
                // rather than nested bundles.
                intent.putExtra("com.facebook.platform.protocol.CALL_ID", callId);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
            }

        } else {
            // 普通 Intent 分享
            intent = new GeneralIntentSender().createIntent(mContext, mPackageName, mClassName, shareParams);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.i("ShareSDK.FacebookIntent", new StringBuilder("startShareIntent startActivityForResult callback:").append(shareListener).append(" mimeType:").append(intent.getType()).append(" packageName:").append(intent.getPackage()).append(" ComponentName:").append(intent.getComponent() != null ? intent.getComponent().toShortString() : "").toString());
        // mContext must be an Activity for this cast. A launch failure is reported as 1002 when no
        // activity handles the intent and as 1003 for anything else, which needs the listener to
        // be an IntentShare.ResultReporter.
        try {
            ShareActivityResultProxy.InstanceHolder.sInstance.startForResult((Activity) mContext, 59999, intent, new FacebookResultListener(this, shareListener), false);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            if (shareListener != null) {
                ((IntentShare.ResultReporter) shareListener).onFail(1002, "Exception to start intent(" + intent.getPackage() + ").");
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (shareListener != null) {
                ((IntentShare.ResultReporter) shareListener).onFail(1003, "Exception to start intent(" + intent.getPackage() + ").");
            }
        }
        // Always true, even when the launch failed and onFail was already called.
        return true;
    }

    /**
     * 获得 Bridge 参数
     * @param intent intent
     * @return Bundle
     */
    public final Bundle getBridgeArgs(Intent intent) {
        // A missing version extra reads as 0, which is unsupported, so legacy replies yield null.
        int protocolVersion = getProtocolVersion(intent);
        if (versionManager.isSupportedVersion(protocolVersion)) {
            return intent.getBundleExtra("com.facebook.platform.protocol.BRIDGE_ARGS");
        }
        return null;
    }

    /**
     * 获取 Protocol 版本
     * @param intent
     * @return int
     */
    public final int getProtocolVersion(Intent intent) {
        return intent.getIntExtra("com.facebook.platform.protocol.PROTOCOL_VERSION", 0);
    }

    /**
     * 处理分享接口返回结果
     * @param data
     * @param listener
     * @return 是否已处理
     */
    public final boolean handleResponse(Intent data, ShareListener listener) {
        // Returning false lets FacebookResultListener fall back to the plain result code.
        if (data == null) {
            return false;
        }
        String callId = null;
        int protocolVersion = getProtocolVersion(data);
        // Where the call id is found depends on the reply's own protocol version, not the one that
        // was sent.
        if (versionManager.isSupportedVersion(protocolVersion)) {
            Bundle bundle = data.getBundleExtra("com.facebook.platform.protocol.BRIDGE_ARGS");
            if (bundle != null) {
                callId = bundle.getString("action_id");
            } else {
                callId = null;
            }
        } else {
            callId = data.getStringExtra("com.facebook.platform.protocol.CALL_ID");
        }
        // The id is only checked for presence; it is not compared with the one generated in send.
        if (callId == null) {
            return false;
        }
        Bundle bridgeArgs = getBridgeArgs(data);
        Bundle error = null;
        // hasError becomes true when no error entry is present, so the block below runs only when
        // an error key or ERROR_TYPE extra exists.
        boolean hasError = false;
        if (bridgeArgs != null) {
            hasError = !bridgeArgs.containsKey("error");
        } else {
            hasError = !data.hasExtra("com.facebook.platform.status.ERROR_TYPE");
        }
        if (!hasError) {
            Bundle bridgeBundle = getBridgeArgs(data);
            if (bridgeBundle != null) {
                error = bridgeBundle.getBundle("error");
            } else {
                // Legacy replies put error fields directly in the extras, so the whole extras
                // bundle is searched.
                error = data.getExtras();
            }
        }
        if (error != null) {
            // Both the bridge and the legacy key names are tried for the error type and the
            // description.
            String errorStr = error.getString("error_type");
            if (errorStr == null) {
                errorStr = error.getString("com.facebook.platform.status.ERROR_TYPE");
            }
            String description = error.getString("error_description");
            if (description == null) {
                description = error.getString("com.facebook.platform.status.ERROR_DESCRIPTION");
            }
            // Only an error type of UserCanceled, in any case, counts as cancellation. A missing
            // or other type is failure 1005 with the description, which may be null.
            if (errorStr == null || !errorStr.equalsIgnoreCase("UserCanceled")) {
                ((IntentShare.ResultReporter) listener).onFail(1005, description);
            } else {
                ((IntentShare.ResultReporter) listener).onCancel();
            }
        } else {
            int protocolVersion2 = getProtocolVersion(data);
            Bundle extras = data.getExtras();
            // Bridge replies nest their results under RESULT_ARGS, while legacy replies keep them
            // at top level.
            if (versionManager.isSupportedVersion(protocolVersion2) && extras != null) {
                extras = extras.getBundle("com.facebook.platform.protocol.RESULT_ARGS");
            }
            // No result bundle means unhandled, which leaves the decision to the result code.
            if (extras == null) {
                return false;
            }
            // Reads the bridge key when it is present, else the legacy key.
            String completionGesture = extras.getString(!extras.containsKey("completionGesture") ? "com.facebook.platform.extra.COMPLETION_GESTURE" : "completionGesture");
            // A missing gesture or post is success, cancel is cancellation, and anything else is
            // failure 1005; case is ignored.
            if (completionGesture == null || "post".equalsIgnoreCase(completionGesture)) {
                ((IntentShare.ResultReporter) listener).onSuccess();
            } else if ("cancel".equalsIgnoreCase(completionGesture)) {
                ((IntentShare.ResultReporter) listener).onCancel();
            } else {
                ((IntentShare.ResultReporter) listener).onFail(1005, null);
            }
        }
        // true tells the caller the listener has already been notified.
        return true;
    }
}
