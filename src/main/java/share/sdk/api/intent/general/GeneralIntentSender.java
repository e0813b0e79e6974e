/*
 * Sends shares through plain Android intents. send builds either a mailto ACTION_SENDTO intent for
 * the email package or an ACTION_SEND intent from createIntent, wrapping it in a chooser when no
 * package is given. It then starts the intent for result with request code 59998, so
 * GeneralResultListener can report the outcome. FacebookIntentSender also uses createIntent,
 * buildExtras and attachFile for its non-text shares, so changes here affect both senders. init
 * must be called before send.
 */
package share.sdk.api.intent.general;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.uc.base.share.ShareActivityResultProxy;

import share.impl.IntentShare;
import share.sdk.api.ShareListener;
import share.sdk.api.bean.ShareParams;
import share.sdk.api.intent.ShareSender;

import java.io.File;

/**
 * 通用 Sender
 */
public class GeneralIntentSender implements ShareSender {

    public Context mContext;
    public String  mPackageName;
    public String  mClassName;

    @Override
    public void init(Context context, String pkg, String cls) {
        this.mContext = context;
        this.mPackageName = pkg;
        this.mClassName = cls;
    }

    @Override
    public boolean send(ShareParams shareParams, ShareListener shareListener) {
        if (mContext == null) {
            throw new RuntimeException("You must call GeneralIntentSender.init() first !");
        }
        Intent intent;
        // Email gets ACTION_SENDTO with a mailto URI and no MIME type; its extras and any file
        // attachment are the same as for ACTION_SEND.
        if ("com.android.email".equals(mPackageName)) {
            // 邮件分享
            intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("mailto:"));
            intent.putExtras(buildExtras(shareParams));
            attachFile(mContext, intent, shareParams.filePath);
        } else {
            intent = createIntent(mContext, mPackageName, mClassName, shareParams);
            // With no target package the intent is implicit, so a system chooser titled Share More
            // is shown.
            if (TextUtils.isEmpty(mPackageName)) {
                intent = Intent.createChooser(intent, "Share More");
            }
        }
        Log.i("ShareSDK.GeneralIntent", new StringBuilder("startShareIntent startActivityForResult callback:").append(shareListener).append(" mimeType:").append(intent.getType()).append(" packageName:").append(intent.getPackage()).append(" ComponentName:").append(intent.getComponent() != null ? intent.getComponent().toShortString() : "").toString());
        try {
            // Needs mContext to be an Activity. Failures map to 1002 when no activity handles the
            // intent and to 1003 otherwise, and send still returns true.
            ShareActivityResultProxy.InstanceHolder.sInstance.startForResult((Activity) mContext, 59998, intent, new GeneralResultListener(this, shareListener), false);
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
        return true;
    }

    /**
     * 创建 ACTION_SEND Intent
     *
     * @param context     context
     * @param pkg         pkg
     * @param cls         cls
     * @param shareParams shareParams
     * @return Intent
     */
    public Intent createIntent(Context context, String pkg, String cls, ShareParams shareParams) {
        // Targets an explicit component when both names are set, only a package when the class is
        // empty, and any matching app when the package is empty.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(shareParams.mimeType);
        if (!TextUtils.isEmpty(pkg)) {
            if (!TextUtils.isEmpty(cls)) {
                intent.setClassName(pkg, cls);
            } else {
                intent.setPackage(pkg);
            }
        }
        Bundle extras = buildExtras(shareParams);
        intent.putExtras(extras);
        attachFile(context, intent, shareParams.filePath);
        return intent;
    }

    /**
     * 构建分享 Bundle 数据
     * @param shareParams
     * @return Bundle
     */
    public final Bundle buildExtras(ShareParams shareParams) {
        Bundle extras = new Bundle();
        extras.putString(Intent.EXTRA_TITLE, shareParams.title);
        StringBuilder builder = new StringBuilder();
        // Composes the text. E.g. with text Hi and url U, style 1 gives U Hi and other styles give
        // Hi U; when only one of them is set it is used alone, and when neither is set the text is
        // empty.
        if (shareParams.style == 1 && !TextUtils.isEmpty(shareParams.url)) {
            builder.append(shareParams.url);
            builder.append(" ");
            if (shareParams.text != null) {
                builder.append(shareParams.text);
            }
        } else if (shareParams.text == null || shareParams.url == null) {
            if (shareParams.text == null) {
                if (shareParams.url != null) {
                    builder.append(shareParams.url);
                }
            } else {
                builder.append(shareParams.text);
            }
        } else {
            builder.append(shareParams.text);
            builder.append(" ");
            builder.append(shareParams.url);
        }
        extras.putString(Intent.EXTRA_TEXT, builder.toString());
        extras.putString(Intent.EXTRA_SUBJECT, shareParams.title);
        // The composed text is also stored under sms_body and content, and the title under
        // EXTRA_SUBJECT and title as well as EXTRA_TITLE.
        extras.putString("sms_body", extras.getString(Intent.EXTRA_TEXT));
        extras.putString("title", shareParams.title);
        extras.putString("content", extras.getString(Intent.EXTRA_TEXT));
        extras.putString("url", shareParams.url);
        if (shareParams.summary != null) {
            extras.putString("summary", shareParams.summary);
        }
        // A non-null path adds the raw path and the isUCM flag even when the path is empty;
        // attachFile separately skips empty paths.
        if (shareParams.filePath != null) {
            extras.putBoolean("isUCM", true);
            extras.putString("file", shareParams.filePath);
        }
        return extras;
    }

    /**
     * 附加分享文件
     *
     * @param context  context
     * @param intent   intent
     * @param filePath 分享文件全路径
     */
    public final void attachFile(Context context, Intent intent, String filePath) {
        // A null or empty path attaches nothing.
        if (!TextUtils.isEmpty(filePath)) {
            Uri uri = null;
            // From API 24, file URIs can't be shared across apps, so a FileProvider content URI is
            // used with a read grant, and setting ClipData carries that grant to the receiver.
            // getUriForFile throws if no provider with this authority covers the file. Because
            // createIntent runs outside send's try block, that exception reaches send's caller.
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context,context.getPackageName() + ".usharefileprovider", new File(filePath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setClipData(ClipData.newRawUri("", uri));
            } else {
                uri = Uri.fromFile(new File(filePath));
            }
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
    }
}
