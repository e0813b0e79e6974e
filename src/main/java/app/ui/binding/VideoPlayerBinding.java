/*
 * Defines the typed view handles and two bound variables for an audio comment player row: a
 * playback state, and an AudioCommentViewHolder used as the view model. VideoPlayerBindingImpl
 * maps the inflated layout into these final fields. Callers drive the UI by calling setState and
 * setViewModel, which mark the binding dirty so the views update on the next binding pass.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import app.comment.feed.AudioCommentViewHolder;
import de.hdodenhof.circleimageview.CircleImageView;

public abstract class VideoPlayerBinding extends ViewDataBinding {
    /**
     * The current playback state may be null. VideoPlayerBindingImpl then treats it as none of
     * PLAYING, STOP or PAUSE, hiding every indicator.
     */
    public AudioCommentViewHolder.PlaybackState mState;
    /**
     * This view model's ObservableBoolean fields drive the avatar border, share button, like
     * indicator, download colour and controls background.
     */
    public AudioCommentViewHolder viewModel;
    public final RelativeLayout playerContainer;
    public final LinearLayout controlsLayout;
    public final AppCompatTextView titleText;
    public final AppCompatImageView playButton;
    public final AppCompatTextView downloadText;
    public final View pauseIndicator;
    public final LottieAnimationView loadingAnimation;
    public final View stopIndicator;
    public final AppCompatTextView province;
    public final View likeIndicator;
    public final CircleImageView userLogo;
    public final AppCompatImageView shareButton;

    /**
     * Only the view handles are stored here; both bound variables start null until their setters
     * are called.
     */
    public VideoPlayerBinding(Object _bindingComponent, View _root, int _localFieldCount,
                              RelativeLayout playerContainer, LinearLayout controlsLayout,
                              AppCompatTextView titleText, AppCompatImageView playButton, AppCompatTextView downloadText,
                              View pauseIndicator, LottieAnimationView loadingAnimation, View stopIndicator,
                              AppCompatTextView province, View likeIndicator, CircleImageView userLogo,
                              AppCompatImageView shareButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.playerContainer = playerContainer;
        this.controlsLayout = controlsLayout;
        this.titleText = titleText;
        this.playButton = playButton;
        this.downloadText = downloadText;
        this.pauseIndicator = pauseIndicator;
        this.loadingAnimation = loadingAnimation;
        this.stopIndicator = stopIndicator;
        this.province = province;
        this.likeIndicator = likeIndicator;
        this.userLogo = userLogo;
        this.shareButton = shareButton;
    }

    public abstract void setState(AudioCommentViewHolder.PlaybackState state);

    public abstract void setViewModel(AudioCommentViewHolder viewModel);
}
