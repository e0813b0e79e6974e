/*
 * Rx source that emits one Boolean, whether the Play Store package is installed, and then
 * completes; LoginViewModel subscribes it on an io thread so the package lookup stays off the main
 * thread.
 */
package app.usercenter.login.model;

import android.content.pm.PackageManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

public final class PlayStoreInstalledSource<T> implements ObservableOnSubscribe<Boolean> {

    public PlayStoreInstalledSource(LoginViewModel loginViewModel) {
        this.viewModel = loginViewModel;
    }

    @Override
    public final void subscribe(ObservableEmitter<Boolean> emitter) {
        Intrinsics.checkParameterIsNotNull(emitter, "it");
        // Play Store package
        emitter.onNext(Boolean.valueOf(this.viewModel.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES) != null));
        // Completing ends the stream after its single value.
        emitter.onComplete();
    }

    public final LoginViewModel viewModel;
}
