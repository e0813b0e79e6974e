/*
 * Callback for reporting a share's success, failure with code and message, or cancellation.
 */
package share.sdk.api;

/**
 * 分享结果监听
 */
public interface ShareListener {
    void onSuccess();

    void onFail(int errCode, String message);

    void onCancel();
}
