/*
 * Builds an AudioRecordManager from a Context and an AudioManager, refusing a null for either
 * through the Kotlin parameter check, which throws naming the argument.
 */
package app.di;

import android.content.Context;
import android.media.AudioManager;

import app.media.playback.AudioRecordManager;

public final class AudioControllerModule
{
	public final AudioRecordManager provideAudioController(Context context, AudioManager audioManager)
	{
		// Context is checked first, so if both are null the error names context.
		if (context == null)
		{
			kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
			throw null;
		}
		if (audioManager != null)
		{
			return new AudioRecordManager(context, audioManager);
		}
		kotlin.jvm.internal.Intrinsics.checkNotNullParameter(audioManager, "audioManager");
		throw null;
	}
}
