/*
 * Observer for a Boolean microphone-permission result, tied to one RecommendAudioRecordService.
 * The service's context must be a FragmentActivity, because onNext casts it before refreshing the
 * saved permission state. The result, even a null one, is then handed unchanged to
 * reportRecordResult.
 */
package app.feed.holder;

import androidx.fragment.app.FragmentActivity;

import com.uc.vidchat.business.recommend.RecommendAudioRecordService;

import app.packages.CommonUtils;
import app.observer.SafeObserver;
import app.permission.PermissionItem;

public class MicPermissionObserver extends SafeObserver {

    public final RecommendAudioRecordService recordService;

    public MicPermissionObserver(RecommendAudioRecordService recordService) {
        this.recordService = recordService;
    }

    // Records the microphone permission state, then passes the result on.
    @Override
    public void onNext(Object o) {
        Boolean result = (Boolean) o;
        CommonUtils.updatePermissionState(PermissionItem.MICROPHONE, (FragmentActivity) recordService.context);
        recordService.reportRecordResult(result);
    }
}
