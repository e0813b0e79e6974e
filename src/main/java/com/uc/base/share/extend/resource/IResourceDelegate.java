package com.uc.base.share.extend.resource;

import android.graphics.drawable.Drawable;

/**
 * Lets the app supply the share panel's drawables, colours and strings by resource name. A null, 0
 * or empty answer falls back to the app's own resources.
 */
public interface IResourceDelegate {
    Drawable getDrawable(String name);

    Drawable transformDrawable(Drawable drawable);

    int getColor(String name);

    String getString(String name);
}
