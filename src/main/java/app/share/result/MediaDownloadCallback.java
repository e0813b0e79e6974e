/*
 * Turns media download results into share results for a single entity. Success stores the
 * downloaded path on the entity, cancel becomes onCancel and failure becomes onFailure.
 */
package app.share.result;

import com.uc.base.share.bean.ErrorCode;
import com.uc.base.share.bean.ShareEntity;
import com.uc.base.share.extend.data.IShareMediaDownloadDelegate;

import app.util.CommonUtils;

public final class MediaDownloadCallback implements IShareMediaDownloadDelegate.OnDownloadFileCallback {
    public final ShareEntity entity;
    public final ShareResultCallback callback;

    public MediaDownloadCallback(ShareEntity entity, ShareResultCallback callback) {
        this.entity = entity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(String localFilePath) {
        // The path is stored before generateShortLink runs, so that call sees the downloaded file
        // on the entity.
        entity.filePath = localFilePath;
        // When generateShortLink returns false, success is reported here with a null path. When it
        // returns true, this method reports nothing itself.
        if (!CommonUtils.generateShortLink(entity, callback)) {
            callback.onSuccess(entity, null);
        }
    }

    @Override
    public void onCancel() {
        callback.onCancel(entity);
    }

    @Override
    public void onFail() {
        // Every download failure maps to DOWNLOAD_FILE_FAIL. No detail from the download is
        // passed on.
        callback.onFailure(ErrorCode.DOWNLOAD_FILE_FAIL, entity);
    }
}
