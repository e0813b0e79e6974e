/*
 * Routes lifecycle messages from the inter-process message bus to three abstract hooks that each
 * push channel implements. A subclass that overrides onMessage should still call super, so the
 * lifecycle ids keep reaching these hooks.
 */
package push.channel.base;

import android.content.Context;
import android.os.Bundle;

import app.ipc.message.Message2;
import app.ipc.message.ProcessBusinessReceiver;
import app.ipc.message.ProcessManagerBase;

public abstract class BaseChannelService extends ProcessBusinessReceiver {

    public BaseChannelService(ProcessManagerBase manager) {
        super(manager);
    }

    @Override
    public void onMessage(Message2 message) {
        // Only business messages are handled here
        if (message.getType() == 65536) {
            switch (message.getId()) {
                case 6525: {
                    // Pre-init and release receive the nested "param" bundle, while start receives
                    // the whole content bundle.
                    Bundle param = (Bundle) message.getContent().getParcelable("param");

                    onPreInit(getContext(), param);
                    break;
                }

                case 6521: {
                    onStart(getContext(), message.getContent());
                    break;
                }

                case 6526: {
                    Bundle param = (Bundle) message.getContent().getParcelable("param");

                    onRelease(getContext(), param);
                    break;
                }
            }
        }
    }

    public abstract void onPreInit(Context context, Bundle param);

    public abstract void onRelease(Context context, Bundle param);

    public abstract void onStart(Context context, Bundle param);
}
