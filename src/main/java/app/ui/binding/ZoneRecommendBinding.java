/*
 * Declares typed handles for a recommended video item: a double-tap like view, a player, a cover
 * image, and the included interaction layout's own binding, which the constructor links as a
 * contained child.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.uc.vidchat.common.widget.DoubleLikeView;

public abstract class ZoneRecommendBinding extends ViewDataBinding {

    public final DoubleLikeView doubleLikeView;
    public final PlayerView player;
    public final AppCompatImageView coverImage;
    public final VideoActionsBindingBase zoneInteraction;

    public ZoneRecommendBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                DoubleLikeView doubleLikeView, PlayerView player, AppCompatImageView coverImage,
                                VideoActionsBindingBase zoneInteraction) {
        super(_bindingComponent, _root, _localFieldCount);
        this.doubleLikeView = doubleLikeView;
        this.player = player;
        this.coverImage = coverImage;
        this.zoneInteraction = zoneInteraction;
        // Links the included binding to this one, so it is handled as part of this layout rather
        // than as a standalone binding.
        setContainedBinding(this.zoneInteraction);
    }
}
