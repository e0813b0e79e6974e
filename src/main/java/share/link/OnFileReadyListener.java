package share.link;

/**
 * Gets the result of a short link or file step: the new url or path, or null for none.
 */
public interface OnFileReadyListener {
    void onSuccess(String result);
}
