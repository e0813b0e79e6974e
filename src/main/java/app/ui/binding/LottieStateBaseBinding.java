/*
 * Shared base for bindings of the Lottie state layout. It stores the animation, icon, message and
 * title views that a concrete binding pulls out of its mapped view array and passes up through the
 * constructor.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

public abstract class LottieStateBaseBinding extends ViewDataBinding {
    @NonNull
    public final LottieAnimationView animationView;
    @NonNull
    public final AppCompatImageView iconView;

    @NonNull
    public final AppCompatTextView messageView;
    @NonNull
    public final AppCompatTextView titleView;


    /**
     * localFieldCount goes to ViewDataBinding, which sizes its table of observed fields from it.
     * LottieOverlayBinding passes 0 because it observes nothing.
     */
    public LottieStateBaseBinding(Object bindingComponent, View root, int localFieldCount, LottieAnimationView animationView, AppCompatImageView iconView, AppCompatTextView messageView, AppCompatTextView titleView) {
        super(bindingComponent, root, localFieldCount);
        this.animationView = animationView;
        this.iconView = iconView;
        this.messageView = messageView;
        this.titleView = titleView;
    }
}
