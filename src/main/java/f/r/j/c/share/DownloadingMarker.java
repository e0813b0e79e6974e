/*
 * Sets the product's downloading flag each time accept is called. The Disposable it receives is
 * ignored, and the class has the Consumer<Disposable> shape of an RxJava subscription hook.
 */
package f.r.j.c.share;

import com.uc.vidchat.model.entity.VideoProduct;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public final class DownloadingMarker<T> implements Consumer<Disposable> {
    public final VideoProduct videoProduct;

    public DownloadingMarker(VideoProduct videoProduct) {
        this.videoProduct = videoProduct;
    }

    @Override
    public void accept(Disposable disposable) {
        this.videoProduct.setDownloading(true);
    }
}
