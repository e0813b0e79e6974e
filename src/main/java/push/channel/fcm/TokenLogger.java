/*
 * Completion listener for the Firebase instance ID request made at pre-init. It logs the token on
 * success or the exception on failure, and it neither stores nor sends the token.
 */
package push.channel.fcm;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.InstanceIdResult;

public class TokenLogger implements OnCompleteListener<InstanceIdResult> {
    @Override
    public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Log.w("channel_fcm", "getInstanceId failed", task.getException());
            return;
        }

        String token = task.getResult().getToken();
        Log.d("channel_fcm", "token:" + token);
    }

    public TokenLogger(FcmChannelService service) {
    }
}
