package push.channel.fcm;

import android.util.Log;

import f.g.a.c.i.g_2;
import f.g.c.d.W;

/**
 * Only logs the instance-id token or the failure; it neither stores nor reports the token.
 */
public class TokenLogger implements f.g.a.c.i.c_2<f.g.c.d.a_2> {
    @Override
    public void b(g_2<f.g.c.d.a_2> task) {
        if (!task.sK()) {
            Log.w("channel_fcm", "getInstanceId failed", task.getException());
            return;
        }

        String token = ((W) task.getResult()).ykc;
        Log.d("channel_fcm", "token:" + token);
    }

    public TokenLogger(FcmChannelService service) {
    }
}
