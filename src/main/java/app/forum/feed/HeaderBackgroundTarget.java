/*
 * Receives an image loaded through a Glide CustomTarget and sets it as the background of the
 * activity's header view.
 */
package app.forum.feed;

import android.graphics.drawable.Drawable;

import com.uc.vidchat.business.forum.ForumVideoFeedActivity;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class HeaderBackgroundTarget extends CustomTarget {
    private final ForumVideoFeedActivity activity;

    public HeaderBackgroundTarget(ForumVideoFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        // The raw CustomTarget hands over a plain Object, so this cast assumes the load was
        // requested as a Drawable.
        Drawable drawable = (Drawable) resource;

        activity.binding.header.setBackground(drawable);
    }

    /**
     * Nothing is reset here, so the header keeps the last drawable it was given.
     */
    @Override
    public void onLoadCleared(Drawable errorDrawable) {

    }
}
