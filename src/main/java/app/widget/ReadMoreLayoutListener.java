package app.widget;

import android.view.ViewTreeObserver;

import com.uc.vidchat.common.widget.ReadMoreTextView;

public class ReadMoreLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ReadMoreTextView readMoreTextView;

    public ReadMoreLayoutListener(ReadMoreTextView readMoreTextView) {
        this.readMoreTextView = readMoreTextView;
    }

    /**
     * Removes itself first so the text work runs on one layout pass only.
     */
    @Override
    public void onGlobalLayout() {
        readMoreTextView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        ReadMoreTextView.applyLayoutChange(readMoreTextView);
        ReadMoreTextView.refreshText(readMoreTextView);
    }
}
