package app.forum.feed;

import i.a.b.b_2;
import i.a.d.f_2;

/**
 * Keeps the disposable handed over at subscribe time, so onActivityDestroy can dispose it.
 */
public final class SubscriptionStore<T> implements f_2 {
    public final ForumViewModel viewModel;

    public SubscriptionStore(ForumViewModel forumViewModel) {
        this.viewModel = forumViewModel;
    }

    @Override
    public void accept(Object o) {
        b_2 disposable = (b_2) o;
        this.viewModel.subscription = disposable;
    }
}
