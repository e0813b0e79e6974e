package com.uc.vidchat.common.gallery.internal.entity;

import android.net.Uri;

/**
 * One picture in the gallery: its media id, MIME type, size, duration and where to load it.
 */
public class Item {
    public final long id;
    public final String mimeType;
    public final long size;
    public final long duration;
    public final Uri uri;

    public Item(long id, String mimeType, long size, long duration, Uri uri) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.uri = uri;
    }
}
