/*
 * Holds one comment row and drives its play state. togglePlayback flips between PLAYING and PAUSE,
 * onResume starts a CommentCountDownTimer that reads state on each tick, and onStop or reset
 * return the row to STOP. The binding receives this holder as its view model, so the
 * ObservableBoolean fields feed the layout. Like and avatar clicks are forwarded to the
 * CommentItemListener that the adapter passes in.
 */
package app.comment.feed;

import com.uc.vidchat.R;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.recyclerview.widget.RecyclerView;

import com.uc.vidchat.model.entity.AudioComment;

import util.text.StringFormatter;
import f.r.j.c.share.CountFormatter;
import app.ui.binding.VideoPlayerBinding;

public class AudioCommentViewHolder extends RecyclerView.ViewHolder {
    /**
     * CommentCountDownTimer reads this on every tick to decide whether to keep counting.
     */
    public PlaybackState state = PlaybackState.STOP;
    public AudioComment comment;
    public int duration = 0;
    /**
     * Time left in milliseconds; 0 means the next onResume starts from the full duration.
     */
    public long remainingMillis = 0;
    public ObservableBoolean showUnplayed = new ObservableBoolean(false);
    public ObservableBoolean showPlayed = new ObservableBoolean(false);
    public ObservableBoolean isOwnComment = new ObservableBoolean(false);
    public ObservableBoolean liked = new ObservableBoolean(false);

    public VideoPlayerBinding binding;

    public AudioCommentViewHolder(VideoPlayerBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        // The binding starts in STOP to match the state field.
        binding.setState(PlaybackState.STOP);
        binding.setViewModel(this);
    }

    public static void dispatchItemClick(CommentItemListener listener, int position, View view){
        listener.onFeedClick(view, position);
    }

    /**
     * Any state other than PLAYING, including STOP, moves to PLAYING and marks the comment played.
     * It does not start the countdown; onResume does that.
     */
    public void togglePlayback() {
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.PAUSE;
            binding.setState(state);
            binding.loadingAnimation.cancelAnimation();
        } else {
            state = PlaybackState.PLAYING;
            binding.setState(state);
            binding.loadingAnimation.playAnimation();
            comment.setPlayed(true);
            // Both the played and the unplayed markers are hidden while playing.
            showUnplayed.set(false);
            showPlayed.set(false);
        }
    }

    public void reset() {
        state = PlaybackState.STOP;
        binding.setState(state);
        binding.loadingAnimation.cancelAnimation();
        // Clearing the image keeps a reused row from showing the previous avatar until the new one
        // loads.
        binding.userLogo.setImageDrawable(null);
        duration = 0;
        remainingMillis = 0;

        showPlayed.set(true);

        binding.playerContainer.setOnClickListener(null);
        binding.downloadText.setOnClickListener(null);
    }

    public enum PlaybackState {
        STOP,
        PLAYING,
        PAUSE
    }

    /**
     * Uses the liked flag from before the toggle. Already liked means decrement and report cancel
     * as true; otherwise increment and report false. For example, a liked count of 4 becomes 3.
     */
    public void onLikeClick(AudioComment comment, CommentItemListener listener, int position, View view){
        if(liked.get()){
            comment.setLikeCount(comment.getLikeCount()-1);
            listener.onLikeClick(view, comment, position, true);
        }else {
            comment.setLikeCount(comment.getLikeCount()+1);
            listener.onLikeClick(view, comment, position, false);
        }
        liked.set(!liked.get());
        // this.comment is the same object the adapter passes in as comment, so both edits land on
        // one entity.
        this.comment.setHasLiked(liked.get());
        binding.downloadText.setText(comment.getLikeCount()<1?"":StringFormatter.newBuilder(" ").append(CountFormatter.formatCount(comment.getLikeCount())).toString());
    }

    public void onAvatarClick(CommentItemListener listener, int position, View view){
        listener.onAvatarClick(view, comment, position);
    }

    public void onResume(){
        // A fresh start uses duration times 1000, so 15 seconds becomes 15000 ms; after a pause
        // the saved remainder is reused. Ticks come every 500 ms.
        remainingMillis = remainingMillis == 0 ? duration * 1000 : remainingMillis;
        new CommentCountDownTimer(this, remainingMillis, 500).start();
    }

    /**
     * Zeroes remainingMillis and shows the full duration again.
     */
    public void onStop(){
        state = PlaybackState.STOP;
        binding.setState(state);
        binding.loadingAnimation.cancelAnimation();
        remainingMillis = 0;
        binding.titleText.setText(String.format(itemView.getContext().getString(R.string.audio_comment_duration), duration));
        // Restores the played marker from the comment, which togglePlayback has marked as played.
        showPlayed.set(comment.isPlayed());
    }
}
