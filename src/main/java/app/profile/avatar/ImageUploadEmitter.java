package app.profile.avatar;

import com.uc.vidchat.model.api.protocol.BaseResponse;
import com.uc.vidchat.model.entity.ImageUploadInfo;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import kotlin.jvm.internal.Intrinsics;

/**
 * Turns an image upload response into a single emission of the uploaded image's source_img, then
 * completes.
 */
public final class ImageUploadEmitter<T> implements ObservableOnSubscribe<String> {
    public final BaseResponse response;

    public ImageUploadEmitter(BaseResponse baseResponse) {
        this.response = baseResponse;
    }

    @Override
    public final void subscribe(ObservableEmitter<String> observableEmitter) {
        if (observableEmitter != null) {
            // An invalid response is sent as a bare Exception with no message.
            if (this.response.isValid()) {
                Object data = this.response.getData();
                if (data != null) {
                    observableEmitter.onNext(((ImageUploadInfo) data).source_img);
                    observableEmitter.onComplete();
                    return;
                }
                // A valid response with null data throws here. Observable.create passes that throw
                // to onError.
                Intrinsics.throwNpe();
                throw null;
            }
            observableEmitter.onError(new Exception());
            return;
        }
        Intrinsics.checkNotNullParameter(observableEmitter, "emitter");
        throw null;
    }
}
