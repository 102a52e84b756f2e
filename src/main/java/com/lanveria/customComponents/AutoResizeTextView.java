/*
 * A TextView that fits its text to its box. The size set at construction is the upper limit.
 * Whenever the view's size or text changes, the text is measured at smaller and smaller sizes
 * until it fits the padded area.
 */
package com.lanveria.customComponents;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, from the size the layout gives it, until the text fits its box.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;
    /**
     * Taken once from the size the layout attributes set, so later shrinking never raises the
     * limit.
     */
    private final float maxTextSize;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxTextSize = getTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resizeText(w, h);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The current size is used. Before the first layout this is 0 by 0, and resizeText returns
        // without changing anything.
        resizeText(getWidth(), getHeight());
    }

    @SuppressWarnings("deprecation")
    private void resizeText(int width, int height) {
        int textWidth = width - getPaddingLeft() - getPaddingRight();
        int textHeight = height - getPaddingTop() - getPaddingBottom();
        if (textWidth <= 0 || textHeight <= 0)
            return;

        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // The size drops 1 px per try and stops at 8 even if the text still doesn't fit. From 40
        // px with a fit at 31 px, for example, that takes ten measurements.
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            // The text wraps at the padded width, with spacing multiplier 1, no extra spacing and
            // font padding included. The resulting height is what gets compared.
            StaticLayout layout = new StaticLayout(getText(), paint, textWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
            if (layout.getHeight() <= textHeight)
                break;
            size--;
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
