/*
 * Gson TypeToken subclass that captures the generic type ArrayMap<String, String>, so JSON can be
 * read into that exact map type.
 */
package app.jsbridge.handler;

import android.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.uc.vidchat.business.reader.jsapi.LogJSApiHandler;

public class LogJsApiCache extends TypeToken<ArrayMap<String, String>> {
    public LogJsApiCache(LogJSApiHandler handler) {
    }
}
