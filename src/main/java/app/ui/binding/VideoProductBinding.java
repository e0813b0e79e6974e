/*
 * Declares the typed view handles and the product variable for the video product item layout, plus
 * a static inflate helper. inflate inflates R.layout.item_video_product with the default binding
 * component and casts the result. The layout must therefore produce a VideoProductBinding subclass
 * such as VideoProductBindingImpl. Callers then supply the VideoProduct through setProduct and
 * reach views through the final fields.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.uc.vidchat.common.widget.ReadMoreTextView;
import com.uc.vidchat.model.entity.VideoProduct;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class VideoProductBinding extends ViewDataBinding {
    /**
     * The bound product is null until setProduct stores one; VideoProductBindingImpl reads it to
     * decide whether the description is visible.
     */
    public VideoProduct product;
    public final AppCompatTextView download;
    public final LottieAnimationView downloadAnimation;
    public final CardView contentCard;
    public final ReadMoreTextView descriptionText;
    public final AppCompatTextView like;
    public final LottieAnimationView likeAnimation;
    public final PlayerView videoPlayer;
    public final AppCompatTextView priceText;
    public final AppCompatTextView share;
    public final CircleImageView userLogo;
    public final AppCompatTextView userName;
    public final AppCompatImageView thumbnail;
    public final AppCompatImageView divider;

    /**
     * The first three arguments go to ViewDataBinding. Each kept view is stored once, and the
     * player is kept as videoPlayer.
     */
    public VideoProductBinding(Object _bindingComponent, View _root, int _localFieldCount,
                               Barrier outlets, AppCompatTextView download, LottieAnimationView downloadAnimation,
                               CardView contentCard, ReadMoreTextView descriptionText, LinearLayoutCompat descriptionOutlets,
                               View descriptionSpace, AppCompatTextView like, LottieAnimationView likeAnimation,
                               PlayerView videoPlayer, AppCompatTextView priceText, AppCompatTextView share,
                               CircleImageView userLogo, AppCompatTextView userName, AppCompatImageView thumbnail,
                               AppCompatImageView divider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.download = download;
        this.downloadAnimation = downloadAnimation;
        this.contentCard = contentCard;
        this.descriptionText = descriptionText;
        this.like = like;
        this.likeAnimation = likeAnimation;
        this.videoPlayer = videoPlayer;
        this.priceText = priceText;
        this.share = share;
        this.userLogo = userLogo;
        this.userName = userName;
        this.thumbnail = thumbnail;
        this.divider = divider;
    }

    /**
     * Implementations store the product and schedule a rebind; VideoProductBindingImpl does this
     * by setting dirty bit 0x1.
     */
    public abstract void setProduct(VideoProduct product);

    /**
     * With attachToRoot true, the inflated view is added to root; with false, root only supplies
     * layout parameters. The cast assumes the layout's binding class is this type.
     */
    public static VideoProductBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return (VideoProductBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_video_product, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
