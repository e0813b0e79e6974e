package com.uc.base.share.extend.data;

import com.uc.base.share.bean.ShareEntity;

/**
 * Downloads the media of an entity (its streamUrl) to a local file before it is shared.
 */
public interface IShareMediaDownloadDelegate {
    void onDownloadFile(ShareEntity shareEntity, OnDownloadFileCallback callBack);

    interface OnDownloadFileCallback {
        void onSuccess(String localFilePath);

        void onFail();

        void onCancel();
    }
}
