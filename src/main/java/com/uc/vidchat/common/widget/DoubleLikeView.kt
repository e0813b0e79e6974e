/*
 * Draws heart images at the spots where the user taps quickly in a row, animating them with one
 * shared ValueAnimator. Touches go to a GestureDetector, whose DoubleTapListener adds a HeartItem
 * and starts the animator if it is not already running. Each animator frame moves every heart one
 * step through a fixed schedule of scale and alpha values, removes hearts that have finished, and
 * redraws. The hearts list is shared between the tap path, the frame path and onDraw.
 */
package com.uc.vidchat.common.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.RotateDrawable
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import app.widget.DoubleLikeStarter
import com.uc.vidchat.R
import java.util.LinkedList
import java.util.Random

class DoubleLikeView : View, ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
    private val gestureDetector: GestureDetector
    /**
     * Starts at construction time, so a single tap within one second of creation already counts as
     * a quick follow-up tap.
     */
    private var lastTapTime = System.currentTimeMillis()
    /**
     * Set when onSingleTapUp has already added a heart for this tap, so onDoubleTap skips adding a
     * second one.
     */
    private var recentlyTapped = false
    private val hearts = LinkedList<HeartItem>()
    /**
     * Runs for 1000 ms, but hearts advance one step per frame rather than by elapsed fraction, so
     * a heart's lifetime depends on the frame count.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 1000
        addUpdateListener(this@DoubleLikeView)
        addListener(this@DoubleLikeView)
        interpolator = DecelerateInterpolator()
    }
    private var doubleLikeListener: OnDoubleLikeListener? = null
    private val random = Random()

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}

    init {
        val listener = DoubleTapListener()
        gestureDetector = GestureDetector(context, listener)
        gestureDetector.setOnDoubleTapListener(listener)

    }

    /**
     * Bottom-centred on the tap point; for a 100x80 drawable at (300,500) the bounds are
     * (250,420,350,500).
     */
    inner class HeartItem(var x: Float, var y: Float, level: Int) {
        var heartDrawable: RotateDrawable = resources.getDrawable(R.drawable.double_like_drawable) as RotateDrawable
        var step = 0
        var scale = 1f
        var alpha = 0f
        var finished = false

        init {
            val iw = heartDrawable.intrinsicWidth
            val ih = heartDrawable.intrinsicHeight
            // Mutating first keeps the level and paint alpha set below from being shared with
            // other hearts built from the same resource.
            heartDrawable.mutate()
            heartDrawable.level = level
            heartDrawable.setBounds((x - iw / 2).toInt(), (y - ih).toInt(), (x + iw / 2).toInt(), y.toInt())
        }
    }

    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Keeps at most about ten hearts by dropping the oldest before stepping the rest.
        if (hearts.size > 10) {
            hearts.removeFirst()
        }
        val iterator = hearts.iterator()
        while (iterator.hasNext()) {
            val heart = iterator.next()
            if (heart.finished) {
                iterator.remove()
                continue
            }
            // Each frame moves a heart through fade-in, bounce, hold, grow-and-fade and final fade phases
            heart.step++
            if (heart.step in 1..2) {
                heart.alpha = heart.step / 2f
                heart.scale = 1f
                (heart.heartDrawable.drawable as BitmapDrawable).paint.alpha = (heart.alpha * 0xff).toInt()
            } else if (heart.step in 3..6) {
                heart.scale = 1.16f - (heart.step - 2) * 0.19999999f / 4
                heart.alpha = 1f
            } else if (heart.step in 7..8) {
                heart.scale = 0.96f + (heart.step - 6) * 0.04000002f / 4
                heart.alpha = 1f
            } else if (heart.step in 9..24) {
                // Skips the paint update, so the heart keeps its last scale and full alpha.
                continue
            } else if (heart.step in 25..42) {
                heart.scale = 1f + (heart.step - 24) * 0.64f / 40
                heart.alpha = 1f - (heart.step - 24) * 0.7f / 40
            } else if (heart.step in 43..50) {
                heart.alpha = 0.3f - (heart.step - 42)*0.3f/8
            } else {
                // The heart is removed on the next frame, not this one.
                heart.finished = true
                heart.alpha = 0f
            }
            (heart.heartDrawable.drawable as BitmapDrawable).paint.alpha = (heart.alpha * 0xff).toInt()
        }
        invalidate()

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (heart in hearts) {
            if (heart.finished) continue
            canvas.save()
            // Scaling around the tap point makes the heart grow and shrink about its bottom
            // centre.
            canvas.scale(heart.scale, heart.scale, heart.x, heart.y)
            heart.heartDrawable.draw(canvas)
            canvas.restore()
        }
    }

    fun setDoubleLikeListener(listener: OnDoubleLikeListener) {
        this.doubleLikeListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        gestureDetector.onTouchEvent(event)
        // Returning true keeps the view receiving the full gesture stream the detector needs.
        return true
    }

    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        if (!hearts.isEmpty()) {
            // Runs only when hearts are still alive after the 1000 ms run ends.
            post(DoubleLikeStarter(this))
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

    inner class DoubleTapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(event: MotionEvent): Boolean {
            if (!recentlyTapped) {
                addHeart(event)
            }
            return true
        }

        /**
         * A tap within 1000 ms of the last added heart adds another heart and marks it so the
         * matching onDoubleTap does not repeat it.
         */
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            val now = System.currentTimeMillis()
            if (now - lastTapTime < 1000) {
                recentlyTapped = true
                lastTapTime = now
                addHeart(event)
            } else {
                recentlyTapped = false
            }
            return super.onSingleTapUp(event)
        }

        fun addHeart(event: MotionEvent) {
            lastTapTime = System.currentTimeMillis()
            if (doubleLikeListener != null) doubleLikeListener!!.onDoubleLike()
            val heart = HeartItem(event.x, event.y, randomHeartLevel())
            hearts.add(heart)
            if (!animator.isStarted) {
                animator.start()
            }
        }
    }

    fun randomHeartLevel(): Int {
        // The first heart of an empty list always gets level 0; later ones pick a random entry of
        // HEART_LEVELS.
        if (hearts.isEmpty()) return 0
        val i = random.nextInt(HEART_LEVELS.size)
        return HEART_LEVELS[i]
    }

    interface OnDoubleLikeListener {
        fun onDoubleLike()
    }

    companion object {
        @JvmStatic
        fun getAnimator(view: DoubleLikeView): ValueAnimator = view.animator

        val HEART_LEVELS = arrayOf(
                722,
                9277,
                0,
                9500
        )
    }
}
