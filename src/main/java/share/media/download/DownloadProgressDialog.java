/*
 * Shows a full-width dialog anchored at the bottom of the screen while a shared media file
 * downloads, with a poster image, a progress bar with percentage text and a cancel button. The
 * constructor builds the view and wires the cancel button to CancelClickListener. Other classes
 * then reach into the public widget fields from the main thread to update progress and the poster.
 * The dialog cannot be dismissed by the back key or an outside tap, so the cancel button is the
 * user's only exit.
 */
package share.media.download;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.base.share.R;

import app.util.CommonUtils;

public class DownloadProgressDialog extends Dialog {

    public DialogCallback mCallback;
    public ImageView posterView;
    public ProgressBar progressBar;
    public TextView progressText;

    /**
     * Marker type: the dialog only stores the instance so that CancelClickListener can cast it
     * back.
     */
    public interface DialogCallback {
    }

    public static DialogCallback getCallback(DownloadProgressDialog dialog) {
        return dialog.mCallback;
    }

    public static ImageView getPoster(DownloadProgressDialog dialog) {
        return dialog.posterView;
    }

    public DownloadProgressDialog(Context context, DialogCallback callback) {
        super(context, R.style.DialogTransparent);
        this.mCallback = callback;
        setContentView(R.layout.media_download_progress_dialog);

        posterView = findViewById(R.id.ivPoster);
        ((TextView) findViewById(R.id.tvPreparing)).setText(CommonUtils.getStringResource(getContext(), "share_sdk_media_preparing"));
        progressBar = findViewById(R.id.progressBar1);
        progressText = findViewById(R.id.tvProgressText);
        progressText.setText("0%");
        final TextView shareCancel = findViewById(R.id.shareCancle);
        shareCancel.setText(CommonUtils.getStringResource(getContext(), "share_sdk_panel_cancel"));
        shareCancel.setOnClickListener(new CancelClickListener(this));

        // Blocks back-press and outside-tap dismissal, so the download cannot be abandoned without
        // going through the cancel path that notifies the callback.
        setCancelable(false);

        Window window = getWindow();
        // Without a window, the margins, sizing and animation are skipped, but the content is
        // already set.
        if (window == null) {
            return;
        }

        int margin = (int) getContext().getResources().getDimension(R.dimen.share_sdk_panel_margin);
        window.getDecorView().setPadding(margin, 0, margin, margin);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.DialogBottomAnim);
    }

    /**
     * Returns null when no external cache folder is available, and ShareMediaDownloader then skips
     * the poster download.
     */
    public final String getCachePath() {
        if (getContext().getExternalCacheDir() == null) {
            return null;
        }
        return getContext().getExternalCacheDir().getAbsolutePath();
    }
}
