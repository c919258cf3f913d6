/*
 * Darkens everything outside a rectangle by filling four opaque black bands, above, below, left
 * and right of it, across a canvas of the given size.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScissorDrawer implements QuasatroDrawable {
    private RectF rect;
    private Paint overlayPaint;
    private int canvasWidth;
    private int canvasHeight;
    public ScissorDrawer(RectF canvasRect, int width, int height){
        rect = canvasRect;
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.BLACK);
        canvasWidth = width;
        canvasHeight = height;
    }
    @Override
    public int draw(Canvas canvas) {
        // TOP
        canvas.drawRect(0, 0, canvasWidth, rect.top, overlayPaint);

        // BOTTOM
        canvas.drawRect(0, rect.bottom, canvasWidth, canvasHeight, overlayPaint);

        // LEFT
        canvas.drawRect(0, 0, rect.left, canvasHeight, overlayPaint);

        // RIGHT
        canvas.drawRect(rect.right, 0, canvasWidth, canvasHeight, overlayPaint);

        return 0;
    }
}
