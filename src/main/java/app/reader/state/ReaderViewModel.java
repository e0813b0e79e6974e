package app.reader.state;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * All three fields are public and each getter returns that same instance. Each holds no value
 * until something is posted or set.
 */
public final class ReaderViewModel extends ViewModel {
    public final MutableLiveData<String> title = new MutableLiveData<>();
    public final MutableLiveData<Integer> progress = new MutableLiveData<>();
    public final MutableLiveData<Integer> scrollY = new MutableLiveData<>();

    /**
     * The page's scroll offset, which the web view posts and the binding hands it.
     */
    public final MutableLiveData<Integer> getScrollY() {
        return this.scrollY;
    }

    public final MutableLiveData<Integer> getProgress() {
        return this.progress;
    }

    public final MutableLiveData<String> getTitle() {
        return this.title;
    }
}
