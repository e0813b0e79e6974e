/*
 * Counts down a comment's remaining play time and shows it in the holder's title while the holder
 * is PLAYING. It saves the time left on each tick. The timer keeps no play state of its own: it
 * reads the holder's state on every tick.
 */
package app.comment.feed;

import com.uc.vidchat.R;
import app.main.framework.timer.BaseCountDownTimer;

public class CommentCountDownTimer extends BaseCountDownTimer {
    public final AudioCommentViewHolder viewHolder;

    public CommentCountDownTimer(AudioCommentViewHolder viewHolder, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.viewHolder = viewHolder;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // PAUSE keeps remainingMillis, so onResume continues from the time left. STOP zeroes it, so
        // the next start uses the full duration.
        if (viewHolder.state == AudioCommentViewHolder.PlaybackState.PAUSE) {
            this.cancel();
        } else if (viewHolder.state == AudioCommentViewHolder.PlaybackState.STOP) {
            this.cancel();
            viewHolder.remainingMillis = 0;
        } else if (viewHolder.state == AudioCommentViewHolder.PlaybackState.PLAYING) {
            // Rounds to the nearest second, so 14600 ms shows 15 and 14400 ms shows 14.
            long seconds = Math.round(millisUntilFinished / 1000.0);
            viewHolder.binding.titleText.setText(String.format(viewHolder.itemView.getContext().getString(R.string.audio_comment_duration), seconds));
            viewHolder.remainingMillis = millisUntilFinished;
        }
    }
}
