/*
 * Rx subscriber that posts each account's avatar URL into a LiveData and posts "" on error, which
 * AvatarObserver shows as the default image. postValue makes it work from any thread.
 */
package app.feed.usercenter;

import androidx.lifecycle.MutableLiveData;

import app.observer.SafeObserver;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;

/**
 * 监听头像URL信息
 */
public final class AvatarUrlSubscriber extends SafeObserver<AccountInfo> {
    public final MutableLiveData<String> avatarLiveData;

    @Override
    public void onNext(AccountInfo t) {
        avatarLiveData.postValue(t.getAvatarUrl());
    }

    @Override
    public void onError(Throwable e) {
        // The base error handling runs before the empty value is posted.
        super.onError(e);
        avatarLiveData.postValue("");
    }

    public AvatarUrlSubscriber(MutableLiveData<String> avatarLiveData) {
        super();
        this.avatarLiveData = avatarLiveData;
    }
}
