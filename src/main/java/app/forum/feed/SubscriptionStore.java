/*
 * Stores the Disposable received when the account subscription starts in the view model, so that
 * onActivityDestroy can dispose it.
 */
package app.forum.feed;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class SubscriptionStore<T> implements Consumer {
    public final ForumViewModel viewModel;

    public SubscriptionStore(ForumViewModel forumViewModel) {
        this.viewModel = forumViewModel;
    }

    @Override
    public void accept(Object o) {
        Disposable disposable = (Disposable) o;
        this.viewModel.subscription = disposable;
    }
}
