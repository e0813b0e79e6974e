package com.uc.vidchat.common.gallery.internal.ui.widget;

/**
 * The crop frame's shapes.
 */
public final class MatisseCropView {
    public enum CropStyle {
        RECTANGLE,
        CIRCLE
    }
}
