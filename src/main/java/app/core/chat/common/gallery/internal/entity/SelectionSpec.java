/*
 * Holds the gallery's options in one shared static object. getInstance returns whichever object is
 * current, and getCleanInstance swaps in a fresh one with every field at its default. A caller
 * that wants no values left from an earlier session calls getCleanInstance first, then sets the
 * fields.
 */
package app.core.chat.common.gallery.internal.entity;

import java.util.Set;

import app.core.chat.common.gallery.MimeType;
import app.core.chat.common.gallery.engine.impl.GlideEngine;
import app.core.chat.common.gallery.listener.PageTrackListener;
import com.uc.vidchat.common.gallery.internal.ui.widget.MatisseCropView;

/**
 * The one set of options the gallery screens read; a caller resets it, then fills it in before
 * it opens a screen.
 */
public final class SelectionSpec {
    public Set<MimeType> mimeTypeSet;
    public boolean countable;
    public int orientation;
    public boolean autoHideToolbar;
    public boolean capture;
    public boolean cropEnabled;
    public int cropFocusWidth;
    public int cropFocusHeight;
    public MatisseCropView.CropStyle cropStyle;
    public boolean previewEnabled;
    public boolean allowEdit;
    public CaptureStrategy captureStrategy;
    public int maxSelectable;
    public int minSelectable;
    public int maxImageSelectable;
    public int spanCount;
    public float thumbnailScale;
    public GlideEngine imageEngine;
    public PageTrackListener listener;
    public boolean showGallery;
    /**
     * The only option with a non-default start value: selection stays on unless a caller turns it
     * off.
     */
    public boolean selectionEnabled = true;

    private static SelectionSpec instance = new SelectionSpec();

    public static SelectionSpec getInstance() {
        return instance;
    }

    /**
     * Replaces the shared object rather than clearing it, so a reference taken earlier from
     * getInstance keeps the old values.
     */
    public static SelectionSpec getCleanInstance() {
        instance = new SelectionSpec();
        return instance;
    }
}
