package app.share.shortlink;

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
        final ShortLinkGenerator generator = new ShortLinkGenerator(ShareConfigStore.SingletonHolder.instance);
        if (!generator.isValid()) {
            listener.onSuccess(null);
            return;
        }
        TaskExecutor.execute(() -> {
            String shortUrl;
            try {
                shortUrl = generator.shortenUrl(shareEntity.url, shareEntity.text);
            } catch (Exception e) {
                shortUrl = null;
            }
            final String result = shortUrl;
            TaskExecutor.post(TaskExecutor.TYPE_MAIN, () -> listener.onSuccess(result));
        });
    }
}
