package app.core.chat.common.gallery.internal.entity;

/**
 * Where a captured photo goes: public or app storage, the file provider's authority, a folder.
 */
public class CaptureStrategy {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public CaptureStrategy(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
