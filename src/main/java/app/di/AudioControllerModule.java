package app.di;

import android.content.Context;
import android.media.AudioManager;

import app.media.playback.AudioRecordManager;

public final class AudioControllerModule
{
	/**
	 * Both arguments are required, and context is checked first; every call returns a new
	 * AudioRecordManager.
	 */
	public final AudioRecordManager provideAudioController(Context context, AudioManager audioManager)
	{
		if (context == null)
		{
			m.c.b.h_2.Qg("context");
			throw null;
		}
		if (audioManager != null)
		{
			return new AudioRecordManager(context, audioManager);
		}
		m.c.b.h_2.Qg("audioManager");
		throw null;
	}
}
