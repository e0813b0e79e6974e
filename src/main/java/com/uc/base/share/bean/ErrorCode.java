/*
 * Integer codes for ShareCallback.onShareFail. The 1000 range covers local intent and launch
 * failures, and the 2000 range covers network failures.
 */
package com.uc.base.share.bean;

public @interface ErrorCode {

    int UNKNOWN = 0;
    int INVALID_PARAMS = 1000;
    int CREATE_INTENT_FAIL = 1001;
    int ACTIVITY_NOT_FOUND = 1002;
    int ACTIVITY_START_FAILED = 1003;
    int CLIP_TEXT_ERROR = 1004;
    int FACEBOOK_SHARE_EXCEPTION = 1005;

    // 网络问题
    int DOWNLOAD_FILE_FAIL = 2001;
    int GENERATE_SHORT_LINK_FAIL = 2002;
}
