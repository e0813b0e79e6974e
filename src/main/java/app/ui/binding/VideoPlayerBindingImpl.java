/*
 * Binds an audio comment row's views to a PlaybackState and an AudioCommentViewHolder view model.
 * Setters and observable callbacks only record what changed as bits in mDirtyFlags, then request a
 * rebind. executeBindings later snapshots and clears those bits, recomputes just the affected
 * values and writes them to the views. The playback state picks the play or pause icon and which
 * of the loading, stop and pause indicators shows. Four ObservableBooleans on the view model,
 * registered under local field ids 0 to 3, drive the avatar border and share button, the like
 * indicator, the download colour and the controls background. mDirtyFlags is read and written only
 * under the instance lock.
 */
package app.ui.binding;

import com.uc.vidchat.R;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;

import app.comment.feed.AudioCommentViewHolder;
import app.view.adapter.ViewAdaptersKt;
import de.hdodenhof.circleimageview.CircleImageView;

public class VideoPlayerBindingImpl extends VideoPlayerBinding  {

    public static final IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 10 to 12 of the bindings array that mapBindings fills; the other
     * views are located through their tags, which the constructor then resets.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.audio_bg_layout, 10);
        sViewsWithIds.put(R.id.audio_duration, 11);
        sViewsWithIds.put(R.id.province, 12);
    }
    public final ConstraintLayout mboundView0;

    public VideoPlayerBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The array has 13 slots. Slot 0 is the root, slots 1 to 9 hold the tagged views, and
        // slots 10 to 12 come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private VideoPlayerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable local fields, matching the four ObservableBooleans
        // that executeBindings registers under ids 0 to 3.
        super(bindingComponent, root, 4
            , (RelativeLayout) bindings[10]
            , (LinearLayout) bindings[3]
            , (AppCompatTextView) bindings[11]
            , (AppCompatImageView) bindings[4]
            , (AppCompatTextView) bindings[9]
            , (View) bindings[6]
            , (LottieAnimationView) bindings[7]
            , (View) bindings[5]
            , (AppCompatTextView) bindings[12]
            , (View) bindings[8]
            , (CircleImageView) bindings[1]
            , (AppCompatImageView) bindings[2]
            );
        // Clears the lookup tags mapBindings used to find these views, so they no longer carry
        // binding markers.
        this.controlsLayout.setTag(null);
        this.playButton.setTag(null);
        this.downloadText.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pauseIndicator.setTag(null);
        this.loadingAnimation.setTag(null);
        this.stopIndicator.setTag(null);
        this.likeIndicator.setTag(null);
        this.userLogo.setTag(null);
        this.shareButton.setTag(null);
        // Tagging the root lets DataBindingUtil.getBinding find this binding from the view.
        root.setTag(androidx.databinding.library.R.id.dataBinding, this);
        // Makes the first pass bind every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x40 replaces any earlier bits. Every update mask in executeBindings
                // contains 0x40, so the next pass recomputes all views and also sets the share
                // icon.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Dispatches by variable id: 7 is the state and 4 is the view model, the same ids later
        // passed to notifyPropertyChanged. Any other id returns false, so the caller knows it was
        // not handled.
        if (7 == variableId) {
            setState((AudioCommentViewHolder.PlaybackState) variable);
        }
        else if (4 == variableId) {
            setViewModel((AudioCommentViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setState(AudioCommentViewHolder.PlaybackState Datastate) {
        this.mState = Datastate;
        synchronized(this) {
            // Bit 0x10 makes the next pass rerun only the playback-state section, whose mask is
            // 0x50.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setViewModel(AudioCommentViewHolder DataviewModel) {
        this.viewModel = DataviewModel;
        synchronized(this) {
            // Bit 0x20 falls inside every observable mask (0x61, 0x62, 0x64 and 0x68). All four
            // values are therefore re-read from the new view model and re-registered.
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration in executeBindings. fieldId 0 means
        // the whole observable changed, and returning true asks the base class for a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelIsOwnComment((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelLiked((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelDownloaded((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelSelected((ObservableBoolean) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelIsOwnComment(ObservableBoolean Dataobject, int fieldId) {
        // Each observable sets its own bit, from 0x1 to 0x8, so only its section reruns. For
        // example, a change to liked sets 0x2, which passes only the 0x62 checks.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelLiked(ObservableBoolean Dataobject, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelDownloaded(ObservableBoolean Dataobject, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    public final boolean onChangeViewModelSelected(ObservableBoolean Dataobject, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The snapshot and clear happen under the lock, so a change arriving during this pass
            // sets fresh bits and triggers another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        AudioCommentViewHolder.PlaybackState state = mState;
        AudioCommentViewHolder viewModel = this.viewModel;
        // These defaults reach the views only when the same mask that computed them is set, so an
        // untouched section never overwrites its views with 0 or null.
        int stateSwitchShowPlayDrawable = 0;
        int loadingVisibility = 0;
        int stopVisibility = 0;
        int pauseVisibility = 0;
        Drawable controlsBackground = null;
        int userLogoBorderColor = 0;
        int shareButtonVisibility = 0;
        int likeIndicatorVisibility = 0;
        int downloadTextColor = 0;

        // Mask 0x50 means a state change (0x10) or a full rebind (0x40). Example: after
        // setState(PLAYING), the play button shows the pause drawable, loading is visible, and
        // stop and pause are gone. A null state matches none of the three, so all indicators are
        // gone and the play drawable shows.
        if ((dirtyFlags & 0x50L) != 0) {
            boolean playing = state == AudioCommentViewHolder.PlaybackState.PLAYING;
            boolean stopped = state == AudioCommentViewHolder.PlaybackState.STOP;
            boolean paused = state == AudioCommentViewHolder.PlaybackState.PAUSE;
            if (playing) {
                dirtyFlags |= 0x4000L | 0x10000L;
            } else {
                dirtyFlags |= 0x2000L | 0x8000L;
            }
            dirtyFlags |= stopped ? 0x400000L : 0x200000L;
            dirtyFlags |= paused ? 0x100L : 0x80L;
            stateSwitchShowPlayDrawable = playing ? R.drawable.ic_audio_pause : R.drawable.ic_audio_play;
            loadingVisibility = playing ? View.VISIBLE : View.GONE;
            stopVisibility = stopped ? View.VISIBLE : View.GONE;
            pauseVisibility = paused ? View.VISIBLE : View.GONE;
        }
        // Mask 0x6f covers the four observable bits plus 0x20 and 0x40. Each inner block runs for
        // its own bit, for a new view model, or for a full rebind.
        if ((dirtyFlags & 0x6fL) != 0) {
            if ((dirtyFlags & 0x61L) != 0) {
                ObservableBoolean viewModelIsOwnComment = viewModel != null ? viewModel.isOwnComment : null;
                // Registers the observable under local field 0 so its changes come back through
                // onFieldChange. With a null view model, null is passed and the value falls back
                // to false.
                updateRegistration(0, viewModelIsOwnComment);
                boolean isOwnComment = viewModelIsOwnComment != null ? viewModelIsOwnComment.get() : false;
                if (isOwnComment) {
                    dirtyFlags |= 0x40000L | 0x100000L;
                } else {
                    dirtyFlags |= 0x20000L | 0x80000L;
                }
                // An own comment gets a text_highlight avatar border and a visible share button;
                // otherwise the border is white_text and the share button is gone.
                userLogoBorderColor = isOwnComment ? ViewDataBinding.getColorFromResource(userLogo, R.color.text_highlight) : ViewDataBinding.getColorFromResource(userLogo, R.color.white_text);
                shareButtonVisibility = isOwnComment ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x62L) != 0) {
                ObservableBoolean viewModelLiked = viewModel != null ? viewModel.liked : null;
                updateRegistration(1, viewModelLiked);
                boolean liked = viewModelLiked != null ? viewModelLiked.get() : false;
                dirtyFlags |= liked ? 0x1000L : 0x800L;
                likeIndicatorVisibility = liked ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                // The downloaded value is read from showPlayed. True colours the download text
                // text_highlight, false colours it white_text.
                ObservableBoolean viewModelDownloaded = viewModel != null ? viewModel.showPlayed : null;
                updateRegistration(2, viewModelDownloaded);
                boolean downloaded = viewModelDownloaded != null ? viewModelDownloaded.get() : false;
                dirtyFlags |= downloaded ? 0x1000000L : 0x800000L;
                downloadTextColor = downloaded ? ViewDataBinding.getColorFromResource(downloadText, R.color.text_highlight) : ViewDataBinding.getColorFromResource(downloadText, R.color.white_text);
            }
            if ((dirtyFlags & 0x68L) != 0) {
                // The selected value is read from showUnplayed and chooses between the selected
                // and the normal controls background.
                ObservableBoolean viewModelSelected = viewModel != null ? viewModel.showUnplayed : null;
                updateRegistration(3, viewModelSelected);
                boolean selected = viewModelSelected != null ? viewModelSelected.get() : false;
                dirtyFlags |= selected ? 0x400L : 0x200L;
                controlsBackground = ViewDataBinding.getDrawableFromResource(controlsLayout, selected ? R.drawable.audio_controls_bg_selected : R.drawable.audio_controls_bg);
            }
        }
        // Views are written only after every value is computed, each guarded by the mask that
        // produced its value.
        if ((dirtyFlags & 0x68L) != 0) {
            this.controlsLayout.setBackground(controlsBackground);
        }
        if ((dirtyFlags & 0x50L) != 0) {
            ViewAdaptersKt.setImageResourceId(this.playButton, stateSwitchShowPlayDrawable);
            this.pauseIndicator.setVisibility(pauseVisibility);
            this.loadingAnimation.setVisibility(loadingVisibility);
            this.stopIndicator.setVisibility(stopVisibility);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            this.downloadText.setTextColor(downloadTextColor);
            // The same colour becomes a single-colour tint, so the compound drawable matches the
            // text.
            ViewAdaptersKt.setCompoundDrawableTint(this.downloadText, ColorStateList.valueOf(downloadTextColor));
        }
        if ((dirtyFlags & 0x62L) != 0) {
            this.likeIndicator.setVisibility(likeIndicatorVisibility);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            ViewAdaptersKt.setBorderColor(this.userLogo, userLogoBorderColor);
            this.shareButton.setVisibility(shareButtonVisibility);
        }
        // The share icon depends on no variable, so it is set only on a full rebind.
        if ((dirtyFlags & 0x40L) != 0) {
            ViewAdaptersKt.setImageResourceId(this.shareButton, R.drawable.ic_audio_share);
        }
    }
    // dirty flag bits: 0x1-0x8 view model observables, 0x10 state, 0x20 view model, 0x40 full rebind
    public long mDirtyFlags = -1L;
}
