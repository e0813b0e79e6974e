package app.share2;

import com.uc.base.share.ShareCallback;
import com.uc.base.share.bean.ErrorCode;

/**
 * Do nothing in all methods,
 * so target class can just override only need callback.
 */
public class NoOpShareCallback implements ShareCallback {
    /**
     * Receives every panel event, including event 3 for a picked item, and ignores it here.
     */
    @Override
    public void onShareEvent(int type, int errorCode, String channelName, String message) {
    }

    @Override
    public void onShareSuccess(String target, String msg) {

    }

    @Override
    public void onShareFail(@ErrorCode int failType, String target, String msg, String sharedStringChannelName) {

    }

    @Override
    public void onShareCancel(int cancelType, String target, String sharedStringChannelName) {

    }
}
