package base.player;

import android.content.Context;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Hands the home feed its video player.
 */
public final class AppMonitor {

    public static SimpleExoPlayer getPlayer(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
