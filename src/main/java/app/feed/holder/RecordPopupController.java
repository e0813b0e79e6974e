/*
 * Drives the full-screen recording popup and the comment send button from playback and recording
 * callbacks. onPause inflates a new binding and shows the popup. onStart, onStateChanged, onResume
 * and onProgress restyle the popup only while it exists, but always restyle the send button.
 * onRelease dismisses the popup. When a source loads with an acceptable duration, onSourceLoaded
 * fetches the login or visitor account and hands it to AudioCommentObserver, which creates and
 * uploads the comment.
 */
package app.feed.holder;

import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;

import com.uc.vidchat.R;
import com.uc.vidchat.business.recommend.RecommendAudioRecordService;

import app.ui.binding.LottieStateBaseBinding;
import app.account.manager.AccountManager2;
import app.media.playback.PlaybackListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

public class RecordPopupController implements PlaybackListener {

    public final RecommendAudioRecordService recordService;

    /**
     * Non-null only between onPause and onRelease; every popup update checks it first, so
     * callbacks outside that window touch only the send button.
     */
    public PopupWindow popupWindow;
    /**
     * Replaced by a new inflation on each onPause and kept after onRelease; it is read only while
     * popupWindow is non-null.
     */
    public LottieStateBaseBinding binding;

    public RecordPopupController(RecommendAudioRecordService recordService) {
        this.recordService = recordService;
    }

    @Override
    public void onStart() {
        // Switches the popup to its recording look: the counter is hidden and the animation stops
        // until onStateChanged starts it again.
        if (popupWindow != null) {
            binding.iconView.setImageResource(R.drawable.ic_recording);
            binding.messageView.setVisibility(View.INVISIBLE);
            binding.animationView.cancelAnimation();
            binding.animationView.setVisibility(View.GONE);
            binding.titleView.setText(R.string.rac_press_btn_release_send);
        }

        recordService.binding.commentRegion.sendButton.setText(R.string.rac_hold_to_stop);
        recordService.binding.commentRegion.sendButton.setTextColor(recordService.context.getResources().getColor(R.color.white));
    }

    @Override
    public void onPause() {
        binding = DataBindingUtil.inflate(
                LayoutInflater.from(recordService.context),
                R.layout.layout_popup_record,
                null,
                false
        );
        binding.animationView.setImageAssetsFolder("images/");
        // %2d pads the seconds to two characters, so the counter starts as " 0“ / 60”".
        binding.messageView.setText(String.format(Locale.ENGLISH, "%2d“ / 60”", 0));

        // The popup fills the screen and is centred on the service's slideLayout.
        popupWindow = new PopupWindow(binding.getRoot(), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(recordService.binding.slideLayout, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // The popup itself takes no touch events.
        popupWindow.setTouchable(false);
        // The settings above reach a popup already showing only through update().
        popupWindow.update();
    }

    @Override
    public void onResume() {
        if (popupWindow != null) {
            binding.iconView.setImageResource(R.drawable.ic_user_audio_comments);
            binding.animationView.setVisibility(View.VISIBLE);
            binding.titleView.setText(R.string.rac_press_hold_record_audio);
        }

        recordService.binding.commentRegion.sendButton.setText(R.string.rac_audition);
        recordService.binding.commentRegion.sendButton.setTextColor(recordService.context.getResources().getColor(R.color.white));
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onRelease() {
        if (popupWindow != null) {
            // Clearing the field makes later callbacks skip all popup updates until the next
            // onPause builds a new one.
            popupWindow.dismiss();
            popupWindow = null;
        }

        recordService.binding.commentRegion.sendButton.setText(R.string.rac_listen);
        recordService.binding.commentRegion.sendButton.setTextColor(recordService.context.getResources().getColor(R.color.choice_page_hot));
    }

    @Override
    public void onComplete() {}

    @Override
    public void onStateChanged(int second) {
        if (popupWindow != null) {
            binding.messageView.setVisibility(View.VISIBLE);
            // For example, second 7 shows as " 7“ / 60”"; the animation restarts on each tick.
            binding.messageView.setText(String.format(Locale.ENGLISH, "%2d“ / 60”", second));
            binding.animationView.playAnimation();
        }
    }

    @Override
    public void onSourceLoaded(Uri audioUri, long durationMillis) {
        // Only recordings between 2001 ms and 60 s are accepted.
        if (durationMillis < 2001L
                || durationMillis > 60000L) {
            Log.e("AR.Service", "Force reject audio invalid duration, " + durationMillis);
            return;
        }

        // The logged-in account stream is used when loggedIn is set, otherwise the visitor one. It
        // is fetched on the io scheduler and delivered on the main thread, where
        // AudioCommentObserver reads UI bindings.
        AccountManager2 accountManager = AccountManager2.getInstance();
        ((accountManager.loggedIn) ? accountManager.observeLoginAccount() : accountManager.observeVisitorAccount())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AudioCommentObserver(this, durationMillis, audioUri));
    }

    @Override
    public void onProgress(long position) {
        if (popupWindow != null) {
            // Switches the popup to its playback look, with the counter and animation hidden.
            binding.iconView.setImageResource(R.drawable.ic_play_audio_comments);
            binding.messageView.setVisibility(View.GONE);
            binding.animationView.cancelAnimation();
            binding.animationView.setVisibility(View.GONE);
            binding.titleView.setText(R.string.rac_press_btn_stop);

        }

        recordService.binding.commentRegion.sendButton.setText(R.string.rac_listen);
        recordService.binding.commentRegion.sendButton.setTextColor(recordService.context.getResources().getColor(R.color.choice_page_hot));

        // Reports the current position to the playback service with code "2"; onSeek reports with
        // code "3".
        recordService.playbackService.reportDuration(position, "2");
    }

    @Override
    public void onSeek(long position) {
        recordService.playbackService.reportDuration(position, "3");
    }
}
