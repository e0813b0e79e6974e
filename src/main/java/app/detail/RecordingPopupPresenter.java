/*
 * Drives the voice-comment recording UI of DetailAudioRecordService through playback-listener
 * callbacks. onPause builds and shows a full-screen popup. onStart, onResume, onProgress and
 * onStateChanged restyle the popup while it exists. onRelease dismisses it and clears the field,
 * so popup updates are skipped before the first onPause and after release. onSourceLoaded checks
 * the length of a finished recording and passes it to AudioCommentSaveObserver once an account is
 * available. onProgress and onSeek report stay time.
 */
package app.detail;

import android.view.Gravity;
import android.view.ViewGroup;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.databinding.DataBindingUtil;

import com.uc.vidchat.R;
import com.uc.vidchat.business.detail.DetailAudioRecordService;

import app.account.manager.AccountManager2;
import app.media.playback.PlaybackListener;
import app.ui.binding.LottieStateBaseBinding;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Locale;

/**
 * Reacts to recorder callbacks by updating the recording popup and the record button's label.
 */
public class RecordingPopupPresenter implements PlaybackListener {
    /**
     * binding and popupWindow are set together in onPause, but only popupWindow is cleared on
     * release. The callbacks therefore test popupWindow, not binding.
     */
    public LottieStateBaseBinding binding;
    public PopupWindow popupWindow;
    public final DetailAudioRecordService service;

    @Override
    public void onComplete() {
    }

    @Override
    public void onStop() {
    }

    public RecordingPopupPresenter(DetailAudioRecordService detailAudioRecordService) {
        service = detailAudioRecordService;
    }

    @Override
    public void onPause() {
        // The layout is inflated with no parent, because the popup created below becomes its host.
        binding = (LottieStateBaseBinding) DataBindingUtil.inflate(LayoutInflater.from(service.context), R.layout.layout_base_lottie_state, null, false);
        binding.animationView.setImageAssetsFolder("images/");
        // %2d pads the seconds to two characters, so 0 shows as a space then 0, and 12 shows as
        // 12.
        binding.messageView.setText(String.format(Locale.ENGLISH, "%2d\u201c / 60\u201d", new Object[]{Integer.valueOf(0)}));
        // MATCH_PARENT for both width and height, so the popup covers the screen.
        popupWindow = new PopupWindow(binding.getRoot(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.showAtLocation(service.binding.contentLayout, Gravity.CENTER, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(false);
    }

    @Override
    public void onResume() {
        // Popup views are touched only while the popup exists; the record button's label always updates.
        if (popupWindow != null) {
            binding.iconView.setImageResource(R.drawable.ic_tobeliver);
            binding.animationView.setVisibility(View.VISIBLE);
            binding.titleView.setText(R.string.recording_keepgoing);
        }
        // The resume label and orange color show that recording can continue.
        service.binding.commentRegion.sendButton.setText(R.string.detail_record_resume);
        service.binding.commentRegion.sendButton.setTextColor(service.context.getResources().getColor(R.color.videochat_premium_orange));
    }

    @Override
    public void onSourceLoaded(Uri uri, long duration) {
        // Only recordings between 2 and 60 seconds are accepted
        if (duration < 2001 || duration > 60000) {
            // Rejected recordings are only logged: no comment is saved and the user sees nothing.
            // For example, 2000 is rejected, while 2001 and 60000 pass.
            Log.e("DAR.Service", "Force reject audio invalid duration, " + duration);
            return;
        }
        AccountManager2 accountManager = AccountManager2.getInstance();
        (accountManager.loggedIn ? accountManager.observeLoginAccount() : accountManager.observeVisitorAccount()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AudioCommentSaveObserver(this, duration, uri));
    }

    @Override
    public void onProgress(long progress) {
        if (popupWindow != null) {
            binding.iconView.setImageResource(R.drawable.ic_saystop);
            binding.messageView.setVisibility(View.GONE);
            binding.animationView.cancelAnimation();
            binding.animationView.setVisibility(View.GONE);
            binding.titleView.setText(R.string.recording_ok);
        }
        // The button goes back to the start label and gray color whether or not a popup exists.
        service.binding.commentRegion.sendButton.setText(R.string.detail_record_start);
        service.binding.commentRegion.sendButton.setTextColor(service.context.getResources().getColor(R.color.videochat_premium_gray));
        // Progress goes to stay-time tracking with type "2", while onSeek uses "3".
        service.playbackService.reportStayTime(progress, "2");
    }

    @Override
    public void onStart() {
        if (popupWindow != null) {
            binding.iconView.setImageResource(R.drawable.ic_voice);
            binding.messageView.setVisibility(View.INVISIBLE);
            binding.animationView.cancelAnimation();
            binding.animationView.setVisibility(View.GONE);
            binding.titleView.setText(R.string.recording_listen);
        }
        // The ready label and orange color show that a recording can be listened to.
        service.binding.commentRegion.sendButton.setText(R.string.detail_record_ready);
        service.binding.commentRegion.sendButton.setTextColor(service.context.getResources().getColor(R.color.videochat_premium_orange));
    }

    @Override
    public void onSeek(long progress) {
        service.playbackService.reportStayTime(progress, "3");
    }

    @Override
    public void onStateChanged(int second) {
        if (popupWindow != null) {
            binding.messageView.setVisibility(View.VISIBLE);
            // second fills the same padded counter as the initial "0" text.
            binding.messageView.setText(String.format(Locale.ENGLISH, "%2d\u201c / 60\u201d", new Object[]{Integer.valueOf(second)}));
            // The animation is hidden and cancelled again by onProgress and onStart.
            binding.animationView.playAnimation();
        }
    }

    @Override
    public void onRelease() {
        // The field is copied to a local, dismissed and then set to null, so later callbacks skip
        // popup updates until onPause creates a new popup.
        PopupWindow popupWindow = this.popupWindow;
        if (popupWindow != null) {
            popupWindow.dismiss();
            this.popupWindow = null;
        }
        // The button is reset even when no popup was ever shown.
        service.binding.commentRegion.sendButton.setText(R.string.detail_record_start);
        service.binding.commentRegion.sendButton.setTextColor(service.context.getResources().getColor(R.color.videochat_premium_gray));
    }
}
