/*
 * Click handler that posts a message to the OnBoardingService handler: what 101 for selector 0 and
 * 100 for selector 1. Nothing is sent when the handler is null, and other selectors throw.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

import com.uc.vidchat.business.recommend.OnBoardingService;

public final class OnBoardingClickListener implements View.OnClickListener {
    public final int selector;
    public final Object owner;

    public OnBoardingClickListener(int selector, final Object owner) {
        this.selector = selector;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int i = this.selector;
        if (i == 0) {
            Handler handler = ((OnBoardingService) owner).handler;
            if (handler != null) {
                // obtainMessage sets the what code and the target handler, so sendMessage queues
                // the message on that handler's looper.
                handler.sendMessage(handler.obtainMessage(101));
            }
        } else if (i == 1) {
            Handler handler = ((OnBoardingService) owner).handler;
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(100));
            }
        } else {
            throw null;
        }
    }
}
