/*
 * Link movement method that also marks the ColorToggleSpan under the finger as pressed on touch
 * down and clears it on up or cancel, so the span can draw its pressed color. Click dispatch stays
 * with the superclass.
 */
package app.widget.span;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovement extends LinkMovementMethod {
    public volatile static ClickableLinkMovement sInstance;
    /**
     * Span pressed by the current gesture; it is replaced on every down and is null when the touch
     * misses all spans.
     */
    public ColorToggleSpan activeSpan = null;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point into layout coordinates by removing the padding and adding
            // the scroll offset.
            float x = event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            int line = widget.getLayout().getLineForVertical(y);
            int off = widget.getLayout().getOffsetForHorizontal(line, x);

            ColorToggleSpan[] links = buffer.getSpans(0, buffer.length(), ColorToggleSpan.class);
            ColorToggleSpan activeSpan = null;
            for (ColorToggleSpan link : links) {
                int start = buffer.getSpanStart(link);
                int end = buffer.getSpanEnd(link);
                // Bounds are inclusive, so an offset equal to a span's end still matches; the
                // first matching span wins.
                if (start <= off && end >= off) {
                    activeSpan = link;
                    break;
                }
            }

            this.activeSpan = activeSpan;
            if (activeSpan != null) {
                activeSpan.pressed = true;
            }

        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The local from the down branch is out of scope here, so this is the field set on the
            // last down.
            if (activeSpan != null) {
                activeSpan.pressed = false;
            }
        }
        // The superclass still handles the event, including the click dispatch.
        return super.onTouchEvent(widget, buffer, event);
    }
}
