/*
 * Draws an evenly spaced grid of thin white lines inside a rectangle, splitting its width and
 * height into LINE_COUNT equal bands. It returns 0, so the host never schedules a timed redraw for
 * it.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

public class PerspectiveGrid implements QuasatroDrawable{
    private final int LINE_COUNT = 11;
    private RectF layerRect;
    private Paint gridPaint;
    public PerspectiveGrid(RectF rect){
        layerRect = rect;
        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(Bridge.dpToPixel(1.0f));
    }
    @Override
    public int draw(Canvas canvas) {
        float offset = 2;
        float right = layerRect.right;
        float left = layerRect.left;
        float top = layerRect.top;
        float bottom = layerRect.bottom;
        float width = right - left;
        float height = bottom - top;
        // The first line sits one band in from the edge. With a width of 110 and 11 bands,
        // vertical lines fall at left+10, +20 … +100. The next one, at +110, fails the `right -
        // offset` test, so no line is drawn on the far edge even when float rounding drifts.
        float x = left + width / LINE_COUNT;
        float y = top + height / LINE_COUNT;
        while (x < right - offset){
            canvas.drawLine(x, top, x, bottom, gridPaint);
            x += width / LINE_COUNT;
        }
        while (y < bottom - offset){
            canvas.drawLine(right, y, left, y, gridPaint);
            y += height / LINE_COUNT;
        }
        return 0;
    }
}
