package app.forum.feed;

import android.graphics.drawable.Drawable;

import com.uc.vidchat.business.forum.ForumVideoFeedActivity;

import f.e.a.h.a.c_2;
import f.e.a.h.b.b_2;

/**
 * Image target that sets the loaded drawable as the feed header background. A failed load leaves
 * the header unchanged.
 */
public class HeaderBackgroundTarget extends c_2 {
    private final ForumVideoFeedActivity activity;

    public HeaderBackgroundTarget(ForumVideoFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(Object resource, b_2 transition) {
        Drawable drawable = (Drawable) resource;

        ForumVideoFeedActivity.getBinding(activity).header.setBackground(drawable);
    }

    @Override
    public void c(Drawable errorDrawable) {

    }
}
