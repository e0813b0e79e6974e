package app.share.shortlink;

import com.uc.base.share.ShareHelper;
import com.uc.base.share.bean.ShareEntity;
import com.uc.base.share.extend.data.IShareShortlinkDelegate;

import app.share.result.ShareConfigStore;
import common.thread.TaskExecutor;
import share.link.OnFileReadyListener;

/**
 * The share SDK's own short link step: shortens the entity's url on a background thread and hands
 * the result to the listener on the main thread. Without a valid short link config, or when
 * shortening fails, the listener gets null and the long url stays.
 */
public class DefaultShortLinkDelegate implements IShareShortlinkDelegate {

    @Override
    public void onGenerateShortLink(final ShareEntity shareEntity, final OnFileReadyListener listener) {
        if (!new ShortLinkGenerator(ShareConfigStore.SingletonHolder.instance).isValid()) {
            listener.onSuccess(null);
            return;
        }
        TaskExecutor.execute(() -> {
            final String shortUrl = ShareHelper.generateShortLink(shareEntity.url, shareEntity.text);
            TaskExecutor.post(TaskExecutor.TYPE_MAIN, () -> listener.onSuccess(shortUrl));
        });
    }
}
