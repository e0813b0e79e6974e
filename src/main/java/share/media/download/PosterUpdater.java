/*
 * Main-thread step that puts the decoded thumbnail into the dialog's poster view; a null bitmap
 * from a failed decode clears the image.
 */
package share.media.download;

import android.graphics.Bitmap;

public class PosterUpdater implements Runnable {
    public final PosterDownloadListener outer;
    public final Bitmap bitmap;

    public PosterUpdater(PosterDownloadListener outer, Bitmap bitmap) {
        this.outer = outer;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        DownloadProgressDialog.getPoster(outer.outer).setImageBitmap(bitmap);
    }
}
