/*
 * Dagger module for app-wide singletons. It supplies the application Context taken from
 * VidchatApp, plus the audio and window system services, which are looked up through the
 * application context so no Activity context is retained.
 */
package app.di

import android.content.Context
import android.media.AudioManager
import android.view.WindowManager
import com.uc.vidchat.VidchatApp
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class SystemServiceProvider {

    @Provides
    @Singleton
    fun getAudioManager(context: Context): AudioManager {
        return context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    @Provides
    @Singleton
    fun getWindowManager(context: Context): WindowManager {
        return context.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    @Provides
    @Singleton
    fun getAppContext(app: VidchatApp): Context {
        return app.applicationContext
    }
}
