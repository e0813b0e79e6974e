/*
 * Completes an accepted recording once the account is known. It inserts a local audio comment for
 * the user, then asks the detail presenter, on the worker executor, to upload the file for the
 * product now playing. If the account info is missing or the view is not bound, nothing is saved
 * and only a warning is logged.
 */
package app.detail;

import android.net.Uri;
import android.util.Log;

import com.google.common.base.Strings;
import com.uc.vidchat.business.account.core.data.source.local.AccountInfo;
import com.uc.vidchat.business.detail.DetailAudioRecordService;
import com.uc.vidchat.model.entity.AudioComment;

import app.observer.SafeObserver;

public class AudioCommentSaveObserver extends SafeObserver<AccountInfo> {
    public final long duration;
    public final RecordingPopupPresenter presenter;
    public final Uri uri;

    public AudioCommentSaveObserver(RecordingPopupPresenter recordingPopupPresenter, long duration, Uri uri) {
        presenter = recordingPopupPresenter;
        this.duration = duration;
        this.uri = uri;
    }

    @Override
    public void onNext(AccountInfo accountInfo) {
        if (accountInfo != null && presenter.service.binding != null) {
            // The duration is in milliseconds and is stored in whole seconds, so 7450 becomes 7.
            // The province is the presenter's located-province value at this moment.
            presenter.service.commentService.insertLocalComment(new AudioComment(-1, accountInfo.getUserId(), accountInfo.getAvatarUrl(), accountInfo.getNickName(), false, null, null, null, (int)(duration / 1000), uri.toString(), (String)presenter.service.binding.getPresenter().getLocatedProvince().getValue(), true, false, 0L, false));
            // Upload the recorded file off the main thread
            presenter.service.scheduler.workerExecutor.execute(() -> {
                // The path and current product are checked again on the worker, because the
                // playing product can change before the task runs.
                if (!Strings.isNullOrEmpty(uri.getPath()) && presenter.service.playbackService.getCurrentProduct() != null) {
                    DetailAudioRecordService service = presenter.service;
                    service.binding.getPresenter().prepareAudio(service.playbackService.getCurrentProduct(), uri.getPath(), duration);
                }
            });
            return;
        }
        Log.w("DAR.Service", "account info is null, retry");
    }
}
