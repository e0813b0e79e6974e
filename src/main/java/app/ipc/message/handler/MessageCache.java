/*
 * Persists incoming messages in one private SharedPreferences file as encoded Bundle strings,
 * keyed by a key each subclass chooses. onMessage filters through shouldCache and derives the key
 * with getCacheKey. When the key already exists, it decodes the stored message and lets
 * mergeMessage combine old and new; a null result deletes the entry. getCachedMessages exposes the
 * raw stored map for replay, and clearCache empties it.
 */
package app.ipc.message.handler;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.packages.CommonUtils;
import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessManagerBase;
import app.resident.stats.ResidentStats;
import util.text.StringFormatter;

import java.util.Map;

public abstract class MessageCache extends ProcessBusinessReceiver {
    /**
     * Every subclass opens this same file name, so all of them share one store: entries of
     * different subclasses sit side by side, and clearing from any one of them wipes them all.
     */
    private static final String CACHE_FILE = "e3114413b665ecb0";

    /**
     * With clearOnCreate true the shared file is emptied before this receiver handles anything,
     * which drops other subclasses' entries as well.
     */
    public MessageCache(ProcessManagerBase process, boolean clearOnCreate) {
        super(process);
        if (clearOnCreate) {
            clearCache();
        }
    }

    /**
     * Messages that map to the same key are merged into one entry; a null key skips caching.
     */
    public abstract String getCacheKey(Message2 message);

    public abstract Message2 mergeMessage(Message2 oldMessage, Message2 newMessage);

    /**
     * Returning false leaves the store untouched for this message.
     */
    public abstract boolean shouldCache(Message2 message);

    @Override
    public void onMessage(Message2 message) {
        String logMessage;
        if (message == null || !shouldCache(message)) {
            CommonUtils.logWarn("process_residentservice", "No need to cache message: " + message);
            return;
        }
        if (message.getContent() != null) {
            message.getContent().size();
        }
        String cacheKey = getCacheKey(message);
        if (cacheKey == null) {
            CommonUtils.logError("process_residentservice", "Cache key is null, will not do cache");
            return;
        }
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
        if (sharedPreferences == null) {
            CommonUtils.logError("process_residentservice", "Can not get sharedpreferences, cache fail.");
            return;
        }
        // A second message for a key goes through mergeMessage; the first one is stored unmerged.
        if (sharedPreferences.contains(cacheKey)) {
            Message2 oldMessage = null;
            String string = sharedPreferences.getString(cacheKey, null);
            if (string != null) {
                CommonUtils.logInfo("process_residentservice", StringFormatter.newBuilder("Old message string size = ").append(string.length()).toString());
                oldMessage = Message2.fromBundle(CommonUtils.decodeBundle(string));
                CommonUtils.logInfo("process_residentservice", StringFormatter.newBuilder("Old message = ").append(oldMessage.toString()).toString());
                oldMessage.getContent().size();
            }
            // A null merge result drops the cached entry
            Message2 merged = mergeMessage(oldMessage, message);
            if (merged != null) {
                merged.getContent().size();
                CommonUtils.flushCrashLog("process_residentservice", "Save a merged message: " + merged.toString());
                sharedPreferences.edit().putString(cacheKey, CommonUtils.encodeBundle(merged.toBundle())).commit();
                // The count covers every entry in the shared file, not just this subclass's.
                logMessage = sharedPreferences.getAll().size() + " messages in cache";
            } else {
                sharedPreferences.edit().remove(cacheKey).commit();
                logMessage = "Resident service remove message: " + cacheKey;
            }
            CommonUtils.flushCrashLog("process_residentservice", logMessage);
        } else {
            Log.d("process_residentservice", StringFormatter.newBuilder("Save a message: ").append(message.toString()).toString());
            sharedPreferences.edit().putString(cacheKey, CommonUtils.encodeBundle(message.toBundle())).commit();
        }
        ResidentStats.flush("res_cache");
    }

    public Map<String, ?> getCachedMessages() {
        return getContext().getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE).getAll();
    }

    /**
     * commit() writes synchronously, so the file is empty once this returns.
     */
    public void clearCache() {
        getContext().getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
