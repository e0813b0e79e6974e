/*
 * Turns one image upload BaseResponse into a one-item Observable: a valid response emits the
 * source_img of its ImageUploadInfo data and completes, and anything else ends the stream with an
 * error.
 */
package app.profile.avatar;

import com.uc.vidchat.model.api.protocol.BaseResponse;
import com.uc.vidchat.model.entity.ImageUploadInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

public final class ImageUploadEmitter<T> implements ObservableOnSubscribe<String> {
    public final BaseResponse response;

    public ImageUploadEmitter(BaseResponse response) {
        this.response = response;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> emitter) {
        if (emitter != null) {
            if (this.response.isValid()) {
                Object data = this.response.getData();
                if (data != null) {
                    // A valid response with null data throws instead, which Observable.create also
                    // turns into an onError for the subscriber.
                    emitter.onNext(((ImageUploadInfo) data).source_img);
                    emitter.onComplete();
                    return;
                }
                Intrinsics.throwNpe();
                throw null;
            }
            // The error is a bare Exception with no message, so downstream can tell only that the
            // response was not valid.
            emitter.onError(new Exception());
            return;
        }
        Intrinsics.checkNotNullParameter(emitter, "emitter");
        throw null;
    }
}
