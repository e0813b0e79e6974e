/*
 * Displays the image at a URI in an ImageView through Glide, with the request scoped to the given
 * context.
 */
package app.core.chat.common.gallery.engine.impl;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the gallery's images with Glide.
 */
public class GlideEngine {
    public void loadImage(Context context, ImageView imageView, Uri uri) {
        Glide.with(context).load(uri).into(imageView);
    }
}
