package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;

/**
 * Overlay element; the owning view schedules a redraw after the smallest nonzero value returned.
 */
public interface QuasatroDrawable {
    /**
     * draw element on canvas
     * @param canvas
     * @return optimal redraw time in ms, 0 if no need to redraw
     */
    public int draw(Canvas canvas);
}
