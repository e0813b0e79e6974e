/*
 * An ImageView used as a focus ring. focusAt and exposureAt move it so its centre sits on a point,
 * and focusCenter and exposureCenter use the parent's centre. The ring's centre and the parent's
 * size then go to CameraManager as a focus or an exposure area. setFocusImage switches between the
 * success and fail drawables. animateFocus plays a short scale pulse, then a hold and a fade-out.
 * The AnimatorListener callbacks hide the view and clear isFocusing when an animation this view
 * listens to ends.
 */
package com.garbeto.media.camera.focus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.garbeto.media.R;
import com.garbeto.media.camera.CameraManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FocusPieView extends ImageView implements Animator.AnimatorListener {

    /**
     * Cleared to false in onAnimationEnd.
     */
    public boolean isFocusing = false;

    public FocusPieView(Context context) {
        super(context);
    }

    public FocusPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusPieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Shows the success ring once the view is inflated, before any focus result exists.
        setFocusImage(true);
    }

    private void meterFocus() {
        ViewGroup parentView = (ViewGroup) getParent();
        // The ring's centre in parent coordinates: getX is the left edge, so adding half the width
        // undoes the offset applied in focusAt. For example, X 440 and width 120 give 500,
        // truncated to int.
        int meterX = (int) getX() + getWidth() / 2;
        int meterY = (int) getY() + getHeight() / 2;
        Log.d("Camera set mertering", "touch x , y " + meterX + " " + meterY
                + " view h w " + parentView.getHeight() + " " + parentView.getWidth());
        // The parent's height is passed before its width.
        CameraManager.getInstance()
                .setFocusArea(meterX, meterY,
                        parentView.getHeight(), parentView.getWidth());
    }

    /**
     * Uses the same centre computation as meterFocus but sends the point to setExposureArea, so
     * exposure can be metered apart from focus.
     */
    private void meterExposure() {
        ViewGroup parentView = (ViewGroup) getParent();
        int meterX = (int) getX() + getWidth() / 2;
        int meterY = (int) getY() + getHeight() / 2;
        Log.d("Camera set mertering", "touch x , y " + meterX + " " + meterY
                + " view h w " + parentView.getHeight() + " " + parentView.getWidth());
        CameraManager.getInstance()
                .setExposureArea(meterX, meterY,
                        parentView.getHeight(), parentView.getWidth());
    }

    public void setFocusImage(boolean focusSuccess) {
        if (focusSuccess) {
            setImageResource(R.drawable.lf_camera_focus_ring_success);
        } else {
            setImageResource(R.drawable.lf_camera_focus_ring_fail);
        }
    }

    public void focusCenter() {
        // Restores full scale and opacity, so a ring left at alpha 0 by an earlier fade is opaque
        // again before it moves.
        resetTransform();
        ViewGroup parentView = (ViewGroup) getParent();
        // Without a parent there is no area to centre on, so nothing is moved or metered.
        if (parentView == null)
            return;
        // Integer halves of the parent's size; for example, a 1080x1920 parent centres at 540,
        // 960.
        int centerX = parentView.getWidth() / 2;
        int centerY = parentView.getHeight() / 2;
        focusAt(centerX, centerY);
    }

    public void focusAt(float x, float y) {
        // x and y are the wanted ring centre in parent coordinates. Subtracting half the view's
        // size gives its top-left, so x 500 with width 120 sets X to 440.
        resetTransform();
        setX(x - getWidth() / 2.0f);
        setY(y - getHeight() / 2.0f);
        meterFocus();
    }

    public void animateFocus(long delay) {
        // Timeline: both scale axes go from 110% to 100% over 50 ms. The alpha 1-to-1 animator
        // then holds the ring opaque for 300 ms, and the last animator fades it out over 400 ms,
        // 750 ms in all.
        ObjectAnimator scaleAnimationX = ObjectAnimator.ofFloat(this, "scaleX", new float[]{1.1f, 1.f});
        ObjectAnimator scaleAnimationY = ObjectAnimator.ofFloat(this, "scaleY", new float[]{1.1f, 1.f});
        ObjectAnimator alphaAnimationIn = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.f, 1.f});
        ObjectAnimator alphaAnimationOut = ObjectAnimator.ofFloat(this, "alpha", new float[]{1.f, 0.f});
        scaleAnimationX.setDuration(50);
        scaleAnimationY.setDuration(50);
        scaleAnimationX.setInterpolator(new AccelerateInterpolator());
        scaleAnimationY.setInterpolator(new AccelerateInterpolator());
        alphaAnimationIn.setDuration(300);
        alphaAnimationOut.setDuration(400);
        alphaAnimationOut.setInterpolator(new DecelerateInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.play(scaleAnimationX).with(scaleAnimationY);
        // Chained after scaleAnimationY only; X and Y start together with the same 50 ms duration,
        // so this is the same as waiting for both.
        set.play(alphaAnimationIn).after(scaleAnimationY);
        set.play(alphaAnimationOut).after(alphaAnimationIn);
        set.start();
    }

    public void exposureCenter() {
        resetTransform();
        ViewGroup parentView = (ViewGroup) getParent();
        if (parentView == null)
            return;
        int centerX = parentView.getWidth() / 2;
        int centerY = parentView.getHeight() / 2;
        exposureAt(centerX, centerY);
    }

    public void exposureAt(float x, float y) {
        resetTransform();
        setX(x - getWidth() / 2.0f);
        setY(y - getHeight() / 2.0f);
        meterExposure();
    }

    public void resetTransform() {
        setScaleX(1.f);
        setScaleY(1.f);
        setAlpha(1.f);
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Hides the view when a listened animation ends, so the faded ring stays hidden until its
        // visibility is set again.
        setVisibility(View.INVISIBLE);
        isFocusing = false;
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
