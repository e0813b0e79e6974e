/*
 * Turns a freshly accepted recording into an audio comment once the user's account arrives. The
 * comment is shown locally and then uploaded for the video that is playing. RecordPopupController
 * subscribes it with the recording's duration and URI. onNext reads the record service reached
 * through that controller: its binding for the view model and province, commentService for the
 * local insert, and scheduler plus playbackService for the upload. The upload step then goes
 * through VideoFeedViewModel.submitAudioUpload.
 */
package app.feed.holder;

import android.net.Uri;
import android.util.Log;

import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.model.entity.AudioComment;

import app.observer.SafeObserver;

import com.google.common.base.Strings;

public class AudioCommentObserver extends SafeObserver {

    public final RecordPopupController popupController;
    public final long durationMillis;
    public final Uri audioUri;

    public AudioCommentObserver(RecordPopupController popupController, long durationMillis, Uri audioUri) {
        this.popupController = popupController;
        this.durationMillis = durationMillis;
        this.audioUri = audioUri;
    }

    @Override
    public void onNext(Object o) {
        // The emission is cast without a check, so any value other than an AccountInfo or null
        // throws ClassCastException here.
        AccountInfo accountInfo = (AccountInfo) o;
        // Returning here drops the recording entirely: neither the local comment nor the upload
        // happens.
        if (accountInfo == null || popupController.recordService.binding == null) {
            Log.w("AR.Service", "account info is null, retry");
            return;
        }

        // The id -1 sets this locally built entry apart from comments parsed from the feed, which
        // carry the server's comment id.
        int localCommentId = -1;

        // Duration is stored in whole seconds by truncation, so 2999 ms becomes 2. Province is the
        // current value of the repository's locatedProvince, which holds a random message until
        // replaced. The flag after the province is true here, while parsed feed comments pass
        // false.
        AudioComment audioComment = new AudioComment(
                localCommentId,
                accountInfo.getUserId(),
                accountInfo.getAvatarUrl(),
                accountInfo.getNickName(),
                false,
                null,
                null,
                null,
                (int) (durationMillis / 1000L),
                audioUri.toString(),
                popupController.recordService.binding.getViewModel().getLocatedProvince().getValue(),
                true,
                false,
                0L,
                false
        );
        popupController.recordService.commentService.insertAudioComment(audioComment);

        // Upload the recording in the background for the video being played.
        popupController.recordService.scheduler.workerExecutor.execute(() -> {
            // The upload needs a non-empty file path and a product currently in playback; if
            // either is missing, only the local comment remains.
            if (!Strings.isNullOrEmpty(audioUri.getPath())
                    && popupController.recordService.playbackService.getCurrentProduct() != null) {
                popupController
                        .recordService.binding
                        .getViewModel()
                        .submitAudioUpload(
                                popupController.recordService.playbackService.getCurrentProduct(),
                                audioUri.getPath(),
                                durationMillis
                        )
                ;
            }
        });
    }
}
