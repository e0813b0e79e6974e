/*
 * Clickable span whose text color follows its externally set pressed flag. It draws pressedColor
 * or normalColor whenever the draw state updates, and its click handler does nothing.
 */
package app.widget.span;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorToggleSpan extends ClickableSpan {
    public int normalColor;
    public int pressedColor;

    public boolean pressed;

    public ColorToggleSpan(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    @Override
    public void onClick(View widget) {
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Runs after super so that this color replaces the one the superclass applies.
        ds.setColor(pressed ? pressedColor : normalColor);
    }
}
