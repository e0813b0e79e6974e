package app.audio.json;

import com.google.gson.reflect.TypeToken;
import com.uc.vidchat.model.entity.AudioCommentList;

/**
 * Gson type token for AudioCommentList
 */
public final class AudioCommentListType extends TypeToken<AudioCommentList> {
}
