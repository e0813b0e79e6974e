/*
 * Declares the typed view handles for a video post layout as an abstract AndroidX data binding. It
 * holds references to the author avatar and name, the ExoPlayer view, the thumbnail, the
 * description and price text, and the like, download and share controls with their Lottie
 * animations. A subclass passes the inflated views in through the constructor and must implement
 * setTitle for the one bound variable.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.uc.vidchat.common.widget.ReadMoreTextView;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class VideoDescriptionBinding extends ViewDataBinding {
    /**
     * The constructor does not assign this bound variable, so it stays null until something stores
     * a title.
     */
    public String title;
    public final AppCompatTextView download;
    public final LottieAnimationView downloadAnimation;
    public final CardView contentCard;
    public final ReadMoreTextView descriptionText;
    public final AppCompatTextView like;
    public final LottieAnimationView likeAnimation;
    public final PlayerView player;
    public final AppCompatTextView priceText;
    public final AppCompatTextView share;
    public final CircleImageView userLogo;
    public final AppCompatTextView userName;
    public final AppCompatImageView thumbnail;
    public final AppCompatImageView divider;

    /**
     * Each view reference is final and set exactly once here. The first three arguments go to
     * ViewDataBinding, where _localFieldCount is the number of observable slots a subclass may
     * register.
     */
    public VideoDescriptionBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                   Barrier outlets, AppCompatTextView download, LottieAnimationView downloadAnimation,
                                   CardView contentCard, ReadMoreTextView descriptionText, LinearLayoutCompat descriptionOutlets,
                                   View descriptionSpace, AppCompatTextView like, LottieAnimationView likeAnimation,
                                   PlayerView player, AppCompatTextView priceText, AppCompatTextView share,
                                   CircleImageView userLogo, AppCompatTextView userName, AppCompatImageView thumbnail,
                                   AppCompatImageView divider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.download = download;
        this.downloadAnimation = downloadAnimation;
        this.contentCard = contentCard;
        this.descriptionText = descriptionText;
        this.like = like;
        this.likeAnimation = likeAnimation;
        this.player = player;
        this.priceText = priceText;
        this.share = share;
        this.userLogo = userLogo;
        this.userName = userName;
        this.thumbnail = thumbnail;
        this.divider = divider;
    }

    /**
     * The contract for changing the title variable; the implementing subclass decides how the
     * change reaches the views.
     */
    public abstract void setTitle(String title);
}
