/*
 * Click handler for a VideoFeedViewHolder that maps eight selectors onto five actions. Selectors 0
 * and 1 open the profile, 2 and 3 toggle the like, and 4 and 5 start a download. Selector 6 opens
 * comments, and selector 7 shares directly.
 */
package unnamed;

import android.view.View;

import app.forum.ui.VideoFeedViewHolder;

public final class SwitchClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;

    public SwitchClickListener(int selector, final Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.selector) {
            case 0:
                VideoFeedViewHolder.openProfile((VideoFeedViewHolder) owner);
                return;
            case 1:
                VideoFeedViewHolder.openProfile((VideoFeedViewHolder) owner);
                return;
            case 2:
                VideoFeedViewHolder videoFeedViewHolder = (VideoFeedViewHolder) owner;
                // The video interaction is read from the holder at click time, not when the
                // listener is built.
                VideoFeedViewHolder.toggleLike(videoFeedViewHolder, videoFeedViewHolder.getVideoInteract());
                return;
            case 3:
                VideoFeedViewHolder holder = (VideoFeedViewHolder) owner;
                VideoFeedViewHolder.toggleLike(holder, holder.getVideoInteract());
                return;
            case 4:
                VideoFeedViewHolder.startDownload((VideoFeedViewHolder) owner);
                return;
            case 5:
                VideoFeedViewHolder.startDownload((VideoFeedViewHolder) owner);
                return;
            case 6:
                VideoFeedViewHolder.openComments((VideoFeedViewHolder) owner);
                return;
            case 7:
                VideoFeedViewHolder.shareDirect((VideoFeedViewHolder) owner);
                return;
            default:
                // Any selector outside 0 to 7 raises a NullPointerException on click.
                throw null;
        }
    }
}
