package share.sdk.api;

/**
 * 分享结果监听
 */
public interface ShareListener {
}
