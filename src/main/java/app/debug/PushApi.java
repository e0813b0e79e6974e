package app.debug;

import com.uc.vidchat.business.debug.DebugPushResponse;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The test push dispatcher: takes one push message as JSON and sends it to the devices it names.
 */
public interface PushApi {
    @FormUrlEncoded
    @POST("push/send")
    Observable<DebugPushResponse> sendPushNotification(@Field("message") String json);
}
