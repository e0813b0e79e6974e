/*
 * Stateless Rx Function, shared through INSTANCE, that maps each BaseResponse to a deferred
 * Observable built by ImageUploadEmitter; the response is not read until that Observable is
 * subscribed.
 */
package app.profile.avatar;

import com.uc.vidchat.model.api.protocol.BaseResponse;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

public final class ImageUploadMapper<T, R> implements Function<Object, Object> {
    public static final ImageUploadMapper INSTANCE = new ImageUploadMapper<>();

    @Override
    public Object apply(Object obj) {
        BaseResponse imageUploadResponse = (BaseResponse) obj;
        if (imageUploadResponse != null) {
            return Observable.create(new ImageUploadEmitter(imageUploadResponse));
        }
        // A null response throws here instead of producing an Observable.
        Intrinsics.checkNotNullParameter(imageUploadResponse, "imageUploadResponse");
        throw null;
    }
}
