/*
 * Reports SecureGuard.init's outcome: onSuccess after setup, onError on SecException.
 */
package app.security2;

public interface InitCallback {
    void onSuccess();

    void onError();

}
