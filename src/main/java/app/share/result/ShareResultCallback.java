/*
 * Receives the outcome of a share: success with an optional local file path, failure with an
 * ErrorCode, or cancellation.
 */
package app.share.result;

import com.uc.base.share.bean.ErrorCode;
import com.uc.base.share.bean.ShareEntity;

public interface ShareResultCallback {
    void onSuccess(ShareEntity entity, String localFilePath);

    void onFailure(@ErrorCode int errorCode, ShareEntity entity);

    void onCancel(ShareEntity entity);
}
