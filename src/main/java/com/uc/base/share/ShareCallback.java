/*
 * Reports the outcome of one share request, such as success, cancel, failure with an ErrorCode, or
 * intermediate events, each tagged with platform and entity id.
 */
package com.uc.base.share;

import com.uc.base.share.bean.ErrorCode;

public interface ShareCallback {
    void onShareSuccess(String platformName, String shareEntityId);

    void onShareCancel(int packageIndex, String platformName, String shareEntityId);

    void onShareFail(@ErrorCode int errorCode, String msg, String platformName, String shareEntityId);

    void onShareEvent(int event, int packageIndex, String platformName, String shareEntityId);
}
