/*
 * Receives the Play Store check result from PlayStoreInstalledSource and republishes it on the
 * view model's googlePlayAvailable LiveData.
 */
package app.usercenter.login.model;

import app.observer.SafeObserver;

public final class GooglePlayAvailableObserver extends SafeObserver {

    public GooglePlayAvailableObserver(LoginViewModel loginViewModel) {
        this.viewModel = loginViewModel;
    }

    @Override
    public void onNext(Object value) {
        boolean available = (Boolean) value;
        // postValue is used because the check runs on an io() thread.
        this.viewModel.googlePlayAvailable.postValue(available);
    }

    public final LoginViewModel viewModel;
}
