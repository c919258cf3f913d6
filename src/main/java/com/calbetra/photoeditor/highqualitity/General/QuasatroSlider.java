/*
 * Draws a white bar from the left whose length shows a float value within an int range. setValue
 * moves the value by a share of the range and setAbsValue sets it directly; both clamp the value
 * and redraw.
 */
package com.calbetra.photoeditor.highqualitity.General;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin bar under the top toolbar showing a value within [min, max]. Drags move it relatively, a
 * drag across the whole display covering the whole range.
 */
public class QuasatroSlider extends View {

    private final Paint paint = new Paint();
    private int minValue;
    /**
     * minValue starts at 0, so the default range is 0..100; min and max must differ, since onDraw
     * divides by their difference.
     */
    private int maxValue = 100;
    private float value;

    public QuasatroSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The fill width is the value's share of the range: value 25 on 0..100 in a 400 px wide
        // view draws 100 px.
        canvas.drawRect(0, 0, getWidth() * (value - minValue) / (maxValue - minValue), getHeight(), paint);
    }

    public int getCurrent() {
        // Rounded half up, e.g. 49.5 gives 50.
        return Math.round(value);
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getMinValue() {
        return minValue;
    }

    /**
     * Clamped to the range, e.g. 120 on 0..100 gives 100.
     */
    public void setAbsValue(float value) {
        this.value = Math.max(minValue, Math.min(maxValue, value));
        invalidate();
    }

    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        // Clamps the current value into the new range again.
        setAbsValue(value);
    }

    /**
     * Moves by a share of the range: 0.5 on 0..100 adds 50.
     */
    public void setValue(float share) {
        setAbsValue(value + share * (maxValue - minValue));
    }
}
