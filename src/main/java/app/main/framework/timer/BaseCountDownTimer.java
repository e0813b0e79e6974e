package app.main.framework.timer;

import android.os.CountDownTimer;

/**
 * A countdown whose subclasses only handle the ticks: reaching the end does nothing by default.
 */
public abstract class BaseCountDownTimer extends CountDownTimer {

    public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
    }
}
