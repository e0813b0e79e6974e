/*
 * Gson-based conversion between AudioCommentList and JSON, with AudioCommentListType supplying the
 * target type for parsing.
 */
package app.audio.json;

import com.google.gson.Gson;
import com.uc.vidchat.model.entity.AudioCommentList;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

/**
 * Process audio comments in json, deserialization: string -> AudioCommentList object; serialization: AudioCommentList object -> json string
 */
public final class AudioCommentListJson {

    /**
     * deserialization
     */
    public final AudioCommentList parseAudioCommentList(String data) {
        // Null or empty input returns a new AudioCommentList built from -1 and an empty list,
        // without calling Gson.
        if (com.google.common.base.Strings.isNullOrEmpty(data)) {
            return new AudioCommentList(-1, new ArrayList<>());
        }
        Object ret = new Gson().fromJson(data,
                new AudioCommentListType().getType());
        // Gson returns null for the JSON text null, and this check then throws instead of
        // returning null.
        Intrinsics.checkExpressionValueIsNotNull(ret, "Gson().fromJson(data, listType)");
        return (AudioCommentList) ret;
    }

    /**
     * Serialization
     */
    public final String toJsonString(AudioCommentList audioCommentList) {
        // A new Gson is built on each call; a null argument serializes to the text null.
        String ret = new Gson().toJson(audioCommentList);
        Intrinsics.checkExpressionValueIsNotNull(ret, "Gson().toJson(audioCommentList)");
        return ret;
    }

}
