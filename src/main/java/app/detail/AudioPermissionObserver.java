/*
 * Handles the microphone permission result. It refreshes the stored microphone permission state
 * using the service's context, which must be a FragmentActivity or the cast fails. It then reports
 * whether permission was granted.
 */
package app.detail;

import androidx.fragment.app.FragmentActivity;

import com.uc.vidchat.business.detail.DetailAudioRecordService;

import app.observer.SafeObserver;
import app.packages.CommonUtils;
import app.permission.PermissionItem;

public class AudioPermissionObserver extends SafeObserver<Boolean> {
    public final DetailAudioRecordService service;

    public AudioPermissionObserver(DetailAudioRecordService detailAudioRecordService) {
        service = detailAudioRecordService;
    }

    @Override
    public void onNext(Boolean granted) {
        CommonUtils.updatePermissionState(PermissionItem.MICROPHONE, (FragmentActivity) service.context);
        service.trackRecordResult(granted);
    }
}
