/*
 * Shows a heads-up notification card and turns touch gestures on it into dismissals. bind fills an
 * inner FrameLayout from a HeadsUpInfo, using either a built-in layout or a supplied custom view.
 * onTouchEvent keeps per-gesture state in the fields: the DOWN position, a direction chosen once
 * movement exceeds 20 px, and the frame's current horizontal offset. An upward swipe or a plain
 * tap calls dismiss, which releases the VelocityTracker and notifies the listener as a
 * HeadsUpWindow. A horizontal drag moves and fades only the frame, and on release it either slides
 * off past the threshold or snaps back.
 */
package com.uc.base.push.business.core.notification.style;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.uc.base.push.business.R;

import app.display.DensityUtils;
import device.rom.DateFormats;
import app.push.notification.fill.FadeOutListener;
import app.push.notification.fill.HeadsUpInfo;
import app.push.notification.fill.HeadsUpWindow;

import java.util.Date;

/**
 * The frame is the only child and the only thing animated. Translation and alpha are applied to
 * it, never to this layout.
 */
public class HeadsUpView extends LinearLayout {

    /**
     * Stays NONE until one move passes 20 px from the DOWN point, and is reset to NONE on UP and
     * CANCEL.
     */
    enum SwipeDirection {VERTICAL, HORIZONTAL, NONE }

    public FrameLayout contentFrame;
    /**
     * Obtained lazily on the first touch, and recycled and nulled by dismiss, so the next touch
     * obtains a fresh one.
     */
    public VelocityTracker mVelocityTracker;
    public DismissListener listener;
    public float touchRawX = 0f; //每次移动时的位置
    public float touchRawY = 0f; //每次移动时的位置
    public float downX = 0f; //DOWN 时的位置
    public float downRawY = 0f; //DOWN 时的位置
    public int swipeOffset; //滑动距离
    public SwipeDirection swipeDirection = SwipeDirection.NONE; //滑动方向 
    /**
     * The first pointer's id, captured on DOWN and used on UP to read the X velocity.
     */
    public int pointerId; 
    public int maxFlingVelocity;
    /**
     * Set on the first qualifying upward move so that a single gesture dismisses at most once;
     * cleared on each DOWN.
     */
    private boolean verticalDismissed;

    /**
     * Half the screen width in pixels. It sets both the fade rate and the offset past which a
     * release slides the card off; a 1080 px screen gives 540.
     */
    public float dismissThreshold;
    public HeadsUpInfo headsUp;

    public HeadsUpView(final Context context, DismissListener listener) {
        super(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // For example, a 1080 px wide screen gives a dismiss threshold of 540 px.
        dismissThreshold = DensityUtils.getScreenWidth() / 2.0F;
        contentFrame = new FrameLayout(getContext());
        LayoutParams mainParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainParams.gravity = Gravity.CENTER_VERTICAL;
        addView(contentFrame, mainParams);
        this.listener = listener;
    }

    /**
     * Views are added to the frame without removing existing children. The default layout is
     * inflated detached and then added, with the card background on the frame; a custom view gets
     * its own background instead.
     */
    public void bind(HeadsUpInfo headsUp) {
        this.headsUp = headsUp;

        if (headsUp.contentView == null) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.headsup_notification, contentFrame, false);
            contentFrame.setBackgroundResource(R.drawable.pervade_bg);
            contentFrame.addView(view);
            ImageView largeIcon = (ImageView) view.findViewById(R.id.icon);
            Bitmap iconBitmap = headsUp.mIcon;
            // With no supplied icon, the app's default icon is decoded. If decoding throws, a
            // drawable with a null bitmap is set instead.
            if (iconBitmap == null) {
                Resources res = getResources();
                int defaultIconId = R.drawable.icon;
                try {
                    iconBitmap = BitmapFactory.decodeResource(res, defaultIconId);
                } catch (Throwable e) {
                    e.printStackTrace();
                    iconBitmap = null;
                }
            }
            largeIcon.setBackgroundDrawable(new BitmapDrawable(getResources(), iconBitmap));
            final TextView title = (TextView) view.findViewById(R.id.title);
            final TextView content = (TextView) view.findViewById(R.id.content);
            final TextView date = (TextView) view.findViewById(R.id.date);
            title.setText(headsUp.summary);
            content.setText(headsUp.mContent);
            date.setText(DateFormats.getDateFormat("HH:mm").format(new Date()));
            ImageView smallIcon = (ImageView) view.findViewById(R.id.smallIcon);
            // The small icon is filled only for lock-screen heads-ups, from expandedImage or else
            // the default small icon.
            if (headsUp.showOnLockScreen) {
                Bitmap smallIconBitmap = headsUp.expandedImage;
                if (smallIconBitmap != null) {
                    smallIcon.setImageBitmap(smallIconBitmap);
                } else {
                    smallIcon.setImageResource(R.drawable.notification_small_icon);
                }
            }
        } else {
            final View customView = headsUp.contentView;
            customView.setBackgroundResource(R.drawable.pervade_remoteview_bg);
            setCustomView(customView);
        }
    }

    @Override
     public boolean onTouchEvent(MotionEvent ev) {
        // Raw screen coordinates are used throughout, so the offsets do not shift while the frame
        // itself is translated.
        touchRawX = ev.getRawX();
        touchRawY = ev.getRawY();
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // downX uses the raw screen x, like the moves.
                downX = ev.getRawX();
                downRawY = ev.getRawY();
                verticalDismissed = false;
                pointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE:
                switch (swipeDirection) {
                    case VERTICAL:
                        // downRawY minus touchRawY is positive when the finger moves up. Dismissal
                        // happens once the finger is more than 20 px above where it went down.
                        if (!verticalDismissed && (downRawY - touchRawY) > 20) {
                            verticalDismissed = true;
                            dismiss(false);
                            return true;
                        }
                        break;

                    case HORIZONTAL:
                        int toDelta = (int) (touchRawX - downX);

                        // Alpha falls linearly with the offset and is clamped at 0. With threshold
                        // 540, an offset of 270 gives 0.5 and one of 600 gives 0. Each move
                        // animates from the previous offset to the new one.
                        float startAlpha = 1 - Math.abs(swipeOffset) / dismissThreshold;

                        float targetAlpha = 1 - Math.abs(toDelta) / dismissThreshold;
                        startAlpha = (startAlpha >= 0) ? startAlpha : 0;
                        targetAlpha = (targetAlpha >= 0) ? targetAlpha : 0;
                        animateSwipe(swipeOffset, toDelta, startAlpha, targetAlpha);
                        swipeOffset = toDelta;
                        break;
                    case NONE:
                        // The horizontal check comes first, so a move past 20 px on both axes
                        // counts as horizontal.
                        if (Math.abs(touchRawX - downX) > 20) {
                            swipeDirection = SwipeDirection.HORIZONTAL;
                        } else if (Math.abs(downRawY - touchRawY) > 20) {
                            swipeDirection = SwipeDirection.VERTICAL;
                        }
                        break;
                }
                break;
            case MotionEvent.ACTION_UP:
                // The velocity is in pixels per second (units of 1000 ms) and capped at the
                // system's maximum fling velocity.
                mVelocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocityX = (int) mVelocityTracker.getXVelocity(pointerId);
                // A gesture that never passed 20 px counts as a tap and dismisses with true. A
                // vertical gesture that did not dismiss only resets the direction.
                if (swipeDirection == SwipeDirection.NONE) {
                    dismiss(true);
                    return true;
                } else if (swipeDirection != SwipeDirection.VERTICAL) {
                    // Adds the horizontal fling speed to the offset, in the offset's sign. For
                    // example, with threshold 540, offset 200 plus speed 400 gives 600 and slides
                    // off right. Offset 200 plus speed 100 gives 300 and snaps back to 0.
                    float velocityOffset;
                    if (swipeOffset > 0) {
                        velocityOffset = (float) (swipeOffset + Math.abs(velocityX));
                    } else {
                        velocityOffset = (float) (swipeOffset - Math.abs(velocityX));
                    }
                    float startAlpha, targetAlpha;
                    if (velocityOffset <= -dismissThreshold) {
                        targetAlpha = 0f;
                        startAlpha = 1 - Math.abs(swipeOffset) / dismissThreshold;
                        startAlpha = (startAlpha >= 0) ? startAlpha : 0;
                        // Slides 10 px beyond the threshold to the left while fading to 0. The
                        // branch below does the same to the right.
                        animateSwipe(swipeOffset, -10 - dismissThreshold, startAlpha, targetAlpha);
                    } else if (velocityOffset <= dismissThreshold) {
                        targetAlpha = 1f;
                        startAlpha = 1 - Math.abs(swipeOffset) / dismissThreshold;
                        startAlpha = (startAlpha >= 0) ? startAlpha : 0;
                        animateSwipe(swipeOffset, 0, startAlpha, targetAlpha);
                    } else {
                        targetAlpha = 0f;
                        startAlpha = 1 - Math.abs(swipeOffset) / dismissThreshold;
                        startAlpha = (startAlpha >= 0) ? startAlpha : 0;
                        animateSwipe(swipeOffset, 10 + dismissThreshold, startAlpha, targetAlpha);
                    }
                    swipeOffset = 0;
                }
                swipeDirection = SwipeDirection.NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Only a horizontal drag needs undoing: the frame animates back to offset 0 at
                // full opacity.
                if (swipeDirection == SwipeDirection.HORIZONTAL) {
                    float cancelAlpha = 1 - Math.abs(swipeOffset) / dismissThreshold;
                    cancelAlpha = (cancelAlpha >= 0) ? cancelAlpha : 0;
                    animateSwipe(swipeOffset, 0, cancelAlpha, 1f);
                }
                swipeOffset = 0;
                swipeDirection = SwipeDirection.NONE;
                return true;
        }

        return super.onTouchEvent(ev);
    }

    public final void animateSwipe(float fromOffset, float toOffset,
            float startAlpha, float targetAlpha) {
        // Both animators run together on contentFrame, and the target alpha is handed to
        // FadeOutListener.
        ObjectAnimator alphaTranslation = ObjectAnimator.ofFloat(contentFrame, "alpha", startAlpha, targetAlpha);
        ObjectAnimator translation = ObjectAnimator.ofFloat(contentFrame, "translationX", fromOffset, toOffset);

        AnimatorSet mAnimatorSet = new AnimatorSet();
        mAnimatorSet.playTogether(alphaTranslation, translation);
        mAnimatorSet.addListener(new FadeOutListener(this, targetAlpha));
        mAnimatorSet.start();
    }

    /**
     * A failure from recycle is printed and ignored, and the tracker is still nulled. The listener
     * must be a HeadsUpWindow, because the casts below throw for any other DismissListener.
     * handleNotificationAction runs before animateOut.
     */
    public final void dismiss(boolean isANR) {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            try {
                mVelocityTracker.recycle();
            } catch (IllegalStateException exception) {
                exception.printStackTrace();
            }
            mVelocityTracker = null;
        }
        if (listener != null) {
            ((HeadsUpWindow)listener).handleNotificationAction(isANR,false);
            ((HeadsUpWindow)listener).animateOut();
        }
    }

    public FrameLayout getContentView() {
        return contentFrame;
    }
    
    public HeadsUpInfo getHeadsUp(){
        return headsUp;
    }
    
    // 设置自定义布局
	public void setCustomView(View customView) {
		// Adds the view alongside any existing children of the frame.
		contentFrame.addView(customView);
	}

    /**
     * Declares no methods; dismiss reaches the listener only through a cast to HeadsUpWindow.
     */
    public interface DismissListener {
    }
}
