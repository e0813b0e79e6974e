/*
 * Turns a push intent into navigation. handleIncomingIntent takes the "extra" bundle, sends it to
 * another process, parses its push_content into a PushPayload and passes that to routePush.
 * routePush picks the reader or the feed from the payload's content type and whether the app was
 * already running. Every launch here casts the context to Activity for the transition override.
 */
package app.feed.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.ipc.message.Message2;
import app.ipc.message.ProcessClient;
import app.process.collapsed.CollapsedProcess;
import push.message.PushMessage;

import com.uc.vidchat.R;
import com.uc.vidchat.business.reader.ReaderActivity;
import com.uc.vidchat.business.recommend.RecommendVideoFeedActivity;

/**
 * 处理Push事件，跳转到相应的Activity中
 */
public final class PushNavigator {

    /**
     * 传入消息Bundle，根据URL跳转到播放页/Feed页
     */
    public static final void handleIncomingIntent(Context context, Intent intent, boolean warmStart) {
        Bundle extras = intent.getExtras();
        if (extras != null) {
            Bundle extraBundle = extras.getBundle("extra");
            // The bundle is forwarded before parsing, so pushes that fail to parse, and a null
            // bundle, are still sent.
            postBundleEvent(extraBundle);
            PushMessage pushMsg = PushPayload.parsePushContent(extraBundle);
            if (pushMsg != null) {
                PushPayload pushPayload = PushPayload.fromPushMessage(pushMsg);
                if (pushPayload != null) {
                    routePush(context, pushPayload, warmStart);
                }
            }
        }
    }

    public static final void routePush(Context context, PushPayload pushAction, boolean warmStart) {
        // On a warm start only content types "2" (reader) and "0" (feed) open anything; other
        // types are dropped. On a cold start the feed always opens and gets the type passed along.
        if (warmStart) {
            String contentType = pushAction.contentType;
            if ("2".equals(contentType)) {
                Intent intent = new Intent(context, ReaderActivity.class);
                intent.putExtra("PAGE_URL", pushAction.url);
                intent.putExtra("PAGE_TITLE", pushAction.title);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.no_enter, R.anim.no_exit);
            } else if ("0".equals(contentType)) {
                startFeedFromPush(context, pushAction, "0", warmStart);
            }
        } else {
            // For example, a cold start with type "2" opens the feed with CONTENT_TYPE "2" and the
            // page URL and title. Those are the extras that openReaderFromIntent uses to schedule
            // the reader.
            startFeedFromPush(context, pushAction, pushAction.contentType, warmStart);
        }
    }

    public static final void startFeedFromPush(Context context, PushPayload pushPayload, String contentType, boolean warmStart) {
        Intent intent = new Intent(context, RecommendVideoFeedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch extras are added only on a cold start, so FIRST_LAUNCH is always true
        // whenever it is present.
        if (!warmStart) {
            intent.putExtra("FIRST_LAUNCH", !warmStart);
            intent.putExtra("CONTENT_TYPE", contentType);
            intent.putExtra("PAGE_URL", pushPayload.url);
            intent.putExtra("PAGE_TITLE", pushPayload.title);
        }
        // RECOMMEND_ITEM_ID is added for type "0" on both warm and cold starts, but only when the
        // URL carried an item id.
        if ("0".equals(contentType)) {
            String itemId = pushPayload.itemId;
            if (itemId != null) {
                intent.putExtra("RECOMMEND_ITEM_ID", itemId);
            }
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(
            R.anim.no_enter,
            R.anim.no_exit
        );
    }

    public static final void postBundleEvent(Bundle extraBundle) {
        // The message is addressed to the collapsed process's descriptor, and the push bundle is
        // its content.
        Message2 msg = Message2.obtainBusinessMessage(
            (short) 1004, null,
            CollapsedProcess.getDescriptor()
        );
        msg.setContent(extraBundle);
        ProcessClient.getInstance().sendMessage(msg);
    }
}
