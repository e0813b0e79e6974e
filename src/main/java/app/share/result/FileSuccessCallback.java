/*
 * Adapts a file-ready notification into a share success. It pairs the ready local path with the
 * entity captured at construction.
 */
package app.share.result;

import com.uc.base.share.bean.ShareEntity;

import share.link.OnFileReadyListener;

public final class FileSuccessCallback implements OnFileReadyListener {
    public final ShareResultCallback callback;
    public final ShareEntity entity;

    public FileSuccessCallback(ShareResultCallback callback, ShareEntity entity) {
        this.callback = callback;
        this.entity = entity;
    }

    @Override
    public void onSuccess(String localFilePath) {
        callback.onSuccess(entity, localFilePath);
    }
}
