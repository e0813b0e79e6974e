/*
 * Builds a robot chat message as JSON, posts it on the io scheduler and emits once whether the
 * robot accepted it. The body has msgtype "text", a text.content of title and text joined by a
 * newline, and at.atUserIds holding the work number, or an empty array when the work number is
 * null.
 */
package app.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.uc.vidchat.business.debug.DingMsgResponse;

import app.config2.DynamicConfig;
import app.net.http2.HttpClientHolder;
import f.r.e.holder.SharedClientHolder;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts a text message to the team chat robot whose webhook the setting "debug_robot_url" names,
 * mentioning the given work number. Emits true when the robot answers with code 0, false on any
 * other answer or error.
 */
public final class DingMessenger {
    public static final String DEFAULT_ROBOT_URL = "http://robot.example/send";

    public static Observable<Boolean> sendMessage(final String title, final String text, final String workNumber) {
        // fromCallable defers all work until subscription, so each subscriber sends its own
        // request.
        return Observable.fromCallable(() -> {
            JsonObject content = new JsonObject();
            content.addProperty("content", title + "\n" + text);
            JsonArray mentioned = new JsonArray();
            if (workNumber != null) {
                mentioned.add(workNumber);
            }
            JsonObject at = new JsonObject();
            at.add("atUserIds", mentioned);
            JsonObject message = new JsonObject();
            message.addProperty("msgtype", "text");
            message.add("text", content);
            message.add("at", at);
            // The webhook address is read from dynamic config at send time, falling back to
            // DEFAULT_ROBOT_URL.
            Request request = new Request.Builder()
                    .url(DynamicConfig.Companion.get("debug_robot_url", DEFAULT_ROBOT_URL))
                    .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), message.toString()))
                    .build();
            // try-with-resources closes the response on every path. Any exception from the call or
            // from parsing becomes false rather than an error event.
            try (Response response = HttpClientHolder.getBodyClient().newCall(request).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    return false;
                }
                DingMsgResponse result = SharedClientHolder.getClient().fromJson(body.string(), DingMsgResponse.class);
                // A null parse result counts as failure, as does any code other than 0.
                return result != null && result.getCode() == 0;
            } catch (Exception e) {
                return false;
            }
        }).subscribeOn(Schedulers.io());
    }
}
