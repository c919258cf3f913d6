/*
 * A view that draws a horizontal gradient strip through eight fixed colours, with a ring marking
 * the last touch. onSizeChanged builds the gradient from the view's size, and onDraw paints the
 * strip and the marker. onTouchEvent clamps the finger to the strip, turns its x into a share from
 * 0 to 1 and asks colorAt for the colour the gradient shows there, which it reports to the
 * listener.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Text colour picker: a strip running white, the hues and black; touching or dragging along it
 * picks the colour under the finger.
 */
public class TextColorToolbar extends View {

    public interface OnColorChangedListener {
        void updateColor(int color);
    }

    /**
     * This order runs the strip from left to right; the shader and colorAt both read it, which
     * keeps the reported colour matching what is drawn.
     */
    private static final int[] COLORS = {Color.WHITE, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};

    private Paint stripPaint = new Paint();
    private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    /**
     * -1 means nothing has been touched yet, so onDraw leaves out the marker until the first
     * touch.
     */
    private float markerX = -1;

    public TextColorToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setColor(Color.WHITE);
        markerPaint.setStrokeWidth(Bridge.dpToPixel(2));
    }

    /**
     * The strip leaves half the height free at each end for the marker.
     */
    private float margin() {
        // A 60-pixel-high view gives a 30-pixel margin, which holds the marker's 15-pixel radius
        // with room to spare.
        return getHeight() / 2f;
    }

    private int colorAt(float share) {
        // Eight colours give seven equal steps: a share of 0.5 gives position 3.5, so i = 3 and
        // the colour lies halfway between GREEN and CYAN.
        float position = share * (COLORS.length - 1);
        // At share 1 the position is 7, and capping i at 6 keeps i + 1 in range, so the blend
        // gives pure BLACK.
        int i = Math.min((int) position, COLORS.length - 2);
        return ColorUtils.blendARGB(COLORS[i], COLORS[i + 1], position - i);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Null positions spread the colours evenly, matching colorAt's equal steps. The gradient
        // is rebuilt here because its ends depend on the width.
        stripPaint.setShader(new LinearGradient(margin(), 0, w - margin(), 0, COLORS, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float h = getHeight();
        // The strip fills the middle third of the height, between the margins.
        canvas.drawRect(margin(), h / 3, getWidth() - margin(), h * 2 / 3, stripPaint);
        if (markerX >= 0) {
            canvas.drawCircle(markerX, h / 2, h / 4, markerPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch action is handled alike; clamping keeps the marker on the strip, so dragging
        // past an end holds the end colour.
        markerX = Math.max(margin(), Math.min(getWidth() - margin(), event.getX()));
        if (listener != null) {
            // Example: width 600 and height 60 give a margin of 30 and a strip 540 wide; a touch
            // at x = 300 gives a share of 0.5, halfway between green and cyan.
            listener.updateColor(colorAt((markerX - margin()) / (getWidth() - 2 * margin())));
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setColorChangeListener(OnColorChangedListener listener) {
        // Only one listener is held: a new one replaces the old, and null stops the reports.
        this.listener = listener;
    }
}
