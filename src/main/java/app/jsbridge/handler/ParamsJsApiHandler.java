/*
 * JS dispatcher whose methods are matched without regard to letter case. "getUCParams" returns the
 * page's query parameters merged with the app's common parameters. "getExpsParamForSceneId"
 * returns a scene's experiment data as strings. "updateData" broadcasts a forum join or leave.
 * "generateLanvoTorFromUrl" returns the URL after JsBridgeService rewrites it. Branches that
 * complete fall through to a single success flag at the end. An unknown method returns the
 * response without setting it, and onInit registers the names that go into mainThreadMethods.
 */
package app.jsbridge.handler;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.uc.vidchat.business.reader.jsbridge.JSResponse;
import com.uc.vidchat.model.entity.ForumEntity;

import app.experiment.SpaceXExperimentManager;
import f.r.e.holder.SharedClientHolder;
import app.net.params.UrlSanitizer;
import app.packages.CommonUtils;
import app.reader.state.JsBridgeService;
import f.r.j.c.share.ForumJoinEventCenter;
import lib.app.spacex.Spacex;
import jsbridge.dispatch.JsDispatcher;
import jsbridge.dispatch.JsRequest;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class ParamsJsApiHandler extends JsDispatcher {
    public UrlSanitizer urlParser = new UrlSanitizer();

    @Override
    public JSResponse handle(JsRequest request) {
        JSResponse response = new JSResponse(request);
        String paramsKey = "params";
        if ("getUCParams".equalsIgnoreCase(request.method)) {
            // The code expects args.params to hold a query string without the leading '?', for
            // example "a=1&b=x%20y".
            String params = request.args.get(paramsKey).getAsString();
            HashMap<String, String> queryParams = new HashMap<>();
            Map<String, String> decoded = new HashMap<>();
            // Prefixing "?" makes Uri read the string as a query. getQueryParameter returns the
            // first value of a repeated name, already decoded, so "b=x%20y" yields "x y".
            android.net.Uri query = android.net.Uri.parse("?" + params);
            for (String name : query.getQueryParameterNames()) {
                decoded.put(name, query.getQueryParameter(name));
            }
            if (decoded != null) {
                for (Map.Entry<String, String> entry : decoded.entrySet()) {
                    try {
                        // The decode is applied a second time. If a value contains a '%' that is
                        // not followed by two hex digits, URLDecoder throws, and the value from
                        // Uri is kept as it is.
                        queryParams.put(entry.getKey(), URLDecoder.decode(entry.getValue(), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        // Java guarantees UTF-8 support, so this only wraps the checked exception.
                        throw new IllegalStateException(e);
                    } catch (IllegalArgumentException e) {
                        queryParams.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            // Only non-empty common values are kept. Because putAll runs last, a common value
            // replaces a page parameter with the same name: ver=1 from the page and ver=2 from the
            // app gives ver=2.
            Map<String, String> commonParams = new ArrayMap<>();
            for (String item : CommonUtils.getParamKeys()) {
                String value = CommonUtils.getValue(item);
                if (CommonUtils.isNotEmpty(value)) {
                    commonParams.put(item, value);
                }
            }
            queryParams.putAll(commonParams);
            response.data = SharedClientHolder.INSTANCE.getClient().toJsonTree(queryParams);
        } else if ("getExpsParamForSceneId".equalsIgnoreCase(request.method)) {
            JsonObject args = request.args;
            if (args == null) {
                response.success = false;
                response.errorMessage = "args is null.";
                return response;
            }
            JsonElement sceneIdElement = args.get("sceneId");
            if (sceneIdElement == null) {
                response.success = false;
                response.errorMessage = "sceneId is null.";
                return response;
            }
            String sceneId = sceneIdElement.getAsString();
            Map<String, String> scenarioParams = SpaceXExperimentManager.INSTANCE.getScenarioParams(sceneId);
            // initSdk runs before the SDK holder's instance is read. requireNonNull makes a
            // missing manager fail here with a NullPointerException instead of inside the next
            // call.
            SpaceXExperimentManager.INSTANCE.initSdk();
            Spacex spacex = Spacex.SdkHolder.mInstance;
            java.util.Objects.requireNonNull(spacex.manager);
            Map<String, String> sceneTriggeredIds = spacex.manager.getTriggeredExpIdsByScene(sceneId);
            Map<String, String> allTriggeredIds = SpaceXExperimentManager.INSTANCE.getTriggeredExpIds();
            String abId = SpaceXExperimentManager.INSTANCE.getAbIds();
            Map<String, String> experimentData = new HashMap<>();
            // The maps are flattened with toString, so the page receives text such as "{k=v}"
            // rather than nested JSON objects.
            experimentData.put("expsParam", scenarioParams.toString());
            experimentData.put("sceneTriggeredExpIds", sceneTriggeredIds.toString());
            experimentData.put("allTriggeredExpIds", allTriggeredIds.toString());
            experimentData.put("ab_id", abId);
            response.data = SharedClientHolder.INSTANCE.getClient().toJsonTree(experimentData);
        } else if ("updateData".equalsIgnoreCase(request.method)) {
            JsonElement typeElement = request.args.get("type");
            if (typeElement == null) {
                response.success = false;
                response.errorMessage = "sceneId is null.";
                return response;
            }
            if ("joinForum".equals(typeElement.getAsString())) {
                JsonObject data = request.args.get("data").getAsJsonObject();
                // The id is read as a long. An action of "in", in any letter case, sets the last
                // constructor argument to 1, and anything else sets it to 0. The remaining fields
                // are empty strings and zeros.
                ForumEntity forumEntity = new ForumEntity(data.get("id").getAsLong(), "", "", "", 0, 0, "in".equalsIgnoreCase(data.get("action").getAsString()) ? 1 : 0);
                ForumJoinEventCenter.Companion.getInstance().dispatchForumUpdate(forumEntity);
            }
            // Serializing the Java string "{}" produces a JSON string primitive, not an empty
            // object. Any type other than joinForum gets this same reply.
            response.data = SharedClientHolder.INSTANCE.getClient().toJsonTree("{}");
        } else if ("generateLanvoTorFromUrl".equalsIgnoreCase(request.method)) {
            String url = request.args.get("url").getAsString();
            if (TextUtils.isEmpty(url)) {
                url = "";
            } else {
                url = JsBridgeService.InstanceHolder.INSTANCE.rewriteUrl(url);
            }
            JsonObject json = new JsonObject();
            json.add("url", url == null ? JsonNull.INSTANCE : new JsonPrimitive(url));
            response.data = json;
        } else {
            // An unmatched method returns with success left as the JSResponse constructor set it.
            return response;
        }
        response.success = true;
        return response;
    }

    @Override
    public void onInit() {
        // Both names are added to the inherited mainThreadMethods collection, whether or not this
        // handler matches them.
        this.mainThreadMethods.add("getCurrentLoggedUser");
        this.mainThreadMethods.add("getUCParams");
    }
}
