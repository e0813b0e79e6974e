package app.usercenter.login.model;

import app.observer.SafeObserver;

public final class GooglePlayAvailableObserver extends SafeObserver {

    public GooglePlayAvailableObserver(LoginViewModel loginViewModel) {
        this.viewModel = loginViewModel;
    }

    @Override
    public void onNext(Object o) {
        boolean booleanValue = (Boolean) o;
        // postValue is used because onNext runs on the io thread the source was subscribed on.
        LoginViewModel.getGooglePlayAvailable(this.viewModel).postValue(booleanValue);
    }

    public final LoginViewModel viewModel;
}
