/*
 * Draws a horizontal progress bar over the overlay view. A gray track spans the middle three
 * quarters of the view's width, with its top edge at half the height and a height taken from the
 * d3 dimension. A pink fill covers the stored progress fraction of that track. setProgress only
 * stores the value, which the next draw reads; draw always returns 0.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

/**
 * LINEAR loader of ProgressOverlay: a bar across the middle of the overlay, filled by the
 * progress fraction 0..1.
 */
public class CutProgressDrawer implements QuasatroDrawable {
    private View container;
    private float progress;
    private Paint trackPaint;
    private Paint progressPaint;

    public CutProgressDrawer(ProgressOverlay container) {
        // Only the width and height of the view are used, and they are read on every draw, so the
        // bar follows resizes.
        this.container = container;
        trackPaint = new Paint();
        trackPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.gray));
        progressPaint = new Paint();
        progressPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.pink));
    }

    @Override
    public int draw(Canvas canvas) {
        // A margin of an eighth of the width on each side.
        float left = container.getWidth() / 8f;
        // For a width of 800, left is 100 and right is 700, so the track is 600 px wide.
        float right = container.getWidth() - left;
        float top = container.getHeight() / 2f;
        float bottom = top + Bridge.dpResourceToPixel(R.dimen.d3);
        canvas.drawRect(left, top, right, bottom, trackPaint);
        // The fill grows from the left edge; with progress 0.5 and the track above, it ends at
        // 400. The progress is used as given.
        canvas.drawRect(left, top, left + (right - left) * progress, bottom, progressPaint);
        return 0;
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Nothing here invalidates the container, so the caller must trigger the redraw that shows the
     * new value.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }
}
