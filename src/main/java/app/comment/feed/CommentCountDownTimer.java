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
        // PAUSE keeps playedMillis, so onResume continues from the time left. STOP zeroes it, so
        // the next start uses the full duration.
        if (AudioCommentViewHolder.getState(viewHolder) == AudioCommentViewHolder.PlaybackState.PAUSE) {
            this.cancel();
        } else if (AudioCommentViewHolder.getState(viewHolder) == AudioCommentViewHolder.PlaybackState.STOP) {
            this.cancel();
            AudioCommentViewHolder.setPlayedMillis(viewHolder, 0);
        } else if (AudioCommentViewHolder.getState(viewHolder) == AudioCommentViewHolder.PlaybackState.PLAYING) {
            // Rounds to the nearest second, e.g. 2499 ms shows 2 and 2500 ms shows 3.
            long seconds = Math.round(millisUntilFinished / 1000.0);
            AudioCommentViewHolder.getBinding(viewHolder).titleText.setText(String.format(viewHolder.itemView.getContext().getString(R.string.audio_comment_duration), seconds));
            // The stored value is the time still to go, not the time played.
            AudioCommentViewHolder.setPlayedMillis(viewHolder, millisUntilFinished);
        }
    }
}
