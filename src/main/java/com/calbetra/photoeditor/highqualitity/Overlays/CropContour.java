/*
 * Edits the contour rect by touch. setAnchor uses the finger's first point to decide which edges,
 * or the whole rect, will move. moveContour then applies each shift, clamping to bounds and
 * minSize, and with a ratio it reshapes about the fixed corner. draw first advances any
 * animateContour interpolation, then dims the four areas around the rect and strokes the frame and
 * four corner handles. It returns 16 while an animation runs and 0 otherwise. getQuad, startPoint
 * and endPoint give out copies of the rect.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import us.quasatro.canvas.Quad;

/**
 * Crop rectangle kept inside the image bounds. The edges or corner near the finger follow it,
 * or the whole rectangle when the finger is inside; a fixed aspect ratio (-1 = free) holds the
 * opposite corner. animateContour snaps to the largest rectangle of the ratio.
 */
public class CropContour implements QuasatroDrawable {
    /**
     * The crop, in the same coordinates as bounds; it starts as the quad's bounding rect.
     */
    private RectF contour;
    /**
     * Copied in the constructor, so later changes to the caller's rect do not move the limits.
     */
    private RectF bounds;
    private float aspectRatio = -1;
    private boolean moveLeft, moveTop, moveRight, moveBottom, moveAll;
    private float touchRadius = Bridge.dpToPixel(30);
    /**
     * Smallest width and height an edge drag can leave.
     */
    private float minSize = Bridge.dpToPixel(40);
    /**
     * animationTo is non-null only while an animation runs; moveContour clears it.
     */
    private RectF animationFrom, animationTo;
    private long animationStart;
    private Paint dimPaint;
    private Paint framePaint;

    public CropContour(Quad quad, RectF bounds) {
        contour = quad.boundingRect();
        this.bounds = new RectF(bounds);
        dimPaint = new Paint();
        dimPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.black_66));
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
    }

    private static float clamp(float value, float min, float max) {
        // When min exceeds max, min wins: clamp(5, 10, 8) gives 10.
        return Math.max(min, Math.min(max, value));
    }

    public void animateContour() {
        // Largest rect of the ratio that fits, centred. Bounds of 1000 × 800 with a ratio of 1.5
        // give width min(1000, 1200) = 1000 and height 667.
        float width = Math.min(bounds.width(), bounds.height() * aspectRatio);
        float height = width / aspectRatio;
        animationFrom = new RectF(contour);
        animationTo = new RectF(bounds.centerX() - width / 2, bounds.centerY() - height / 2, bounds.centerX() + width / 2, bounds.centerY() + height / 2);
        animationStart = SystemClock.uptimeMillis();
    }

    @Override
    public int draw(Canvas canvas) {
        int redraw = 0;
        if (animationTo != null) {
            // t runs from 0 to 1 over the application's animation time. At 1 the rect lands
            // exactly on the target and the animation ends.
            float t = Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) QuasatroApplication.get().animationTime());
            contour.set(animationFrom.left + (animationTo.left - animationFrom.left) * t,
                    animationFrom.top + (animationTo.top - animationFrom.top) * t,
                    animationFrom.right + (animationTo.right - animationFrom.right) * t,
                    animationFrom.bottom + (animationTo.bottom - animationFrom.bottom) * t);
            if (t < 1f) {
                redraw = 16;
            } else {
                animationTo = null;
            }
        }

        // Dims the image outside the crop
        canvas.drawRect(bounds.left, bounds.top, bounds.right, contour.top, dimPaint);
        // The top and bottom bands span the full width, while the side pieces cover only the
        // contour's height, so no area is dimmed twice.
        canvas.drawRect(bounds.left, contour.bottom, bounds.right, bounds.bottom, dimPaint);
        canvas.drawRect(bounds.left, contour.top, contour.left, contour.bottom, dimPaint);
        canvas.drawRect(contour.right, contour.top, bounds.right, contour.bottom, dimPaint);

        canvas.drawRect(contour, framePaint);
        // Handles are squares of side touchRadius / 2, which is 15 dp with the 30 dp radius,
        // centred on each corner.
        float halfSize = touchRadius / 4;
        for (PointF corner : new PointF[]{startPoint(), endPoint(), new PointF(contour.left, contour.top), new PointF(contour.right, contour.bottom)}) {
            canvas.drawRect(corner.x - halfSize, corner.y - halfSize, corner.x + halfSize, corner.y + halfSize, framePaint);
        }
        return redraw;
    }

    /**
     * Corner (right, top) of the crop, the quad's lr.
     */
    public PointF endPoint() {
        return new PointF(contour.right, contour.top);
    }

    public Quad getQuad() {
        // The quad gets a copy of the rect, so later edits of the contour do not reach it.
        return new Quad(new RectF(contour));
    }

    /**
     * Moves what setAnchor picked by the finger's shift.
     */
    public void moveContour(PointF delta) {
        // Stops any running snap animation, so the next draw does not overwrite the moved rect.
        animationTo = null;
        if (moveAll) {
            // The shift is clamped so the rect stays inside bounds at the same size: with left at
            // 50, bounds left at 0 and delta.x of -80, it moves only -50.
            contour.offset(clamp(delta.x, bounds.left - contour.left, bounds.right - contour.right),
                    clamp(delta.y, bounds.top - contour.top, bounds.bottom - contour.bottom));
            return;
        }
        if (moveLeft) {
            // Each edge stops at the bounds and keeps at least minSize from its opposite edge.
            contour.left = clamp(contour.left + delta.x, bounds.left, contour.right - minSize);
        } else if (moveRight) {
            contour.right = clamp(contour.right + delta.x, contour.left + minSize, bounds.right);
        }
        if (moveTop) {
            contour.top = clamp(contour.top + delta.y, bounds.top, contour.bottom - minSize);
        } else if (moveBottom) {
            contour.bottom = clamp(contour.bottom + delta.y, contour.top + minSize, bounds.bottom);
        }

        if (aspectRatio > 0 && (moveLeft || moveRight || moveTop || moveBottom)) {
            // The corner opposite the finger stays; the size follows the dragged width (or
            // height) as far as the bounds allow.
            float x = moveLeft ? contour.right : contour.left;
            float y = moveTop ? contour.bottom : contour.top;
            // Dragging only the top or bottom edge takes the width from the height times the
            // ratio.
            float width = moveLeft || moveRight ? contour.width() : contour.height() * aspectRatio;
            // Example with ratio 2, dragging the right edge: left 100, top 100, a dragged width of
            // 400, bounds right 1000 and bounds bottom 250. The width becomes min(400, 900, 150 ×
            // 2 = 300) = 300 and the height 150, so the rect runs from 100,100 to 400,250.
            width = Math.min(width, Math.min(moveLeft ? x - bounds.left : bounds.right - x,
                    (moveTop ? y - bounds.top : bounds.bottom - y) * aspectRatio));
            float height = width / aspectRatio;
            contour.set(moveLeft ? x - width : x, moveTop ? y - height : y, moveLeft ? x : x + width, moveTop ? y : y + height);
        }
    }

    /**
     * Picks the edges within touch reach of the point, or the whole contour when the point is
     * inside it and near no edge; a point farther out picks nothing.
     */
    public void setAnchor(PointF point) {
        RectF reach = new RectF(contour);
        reach.inset(-touchRadius, -touchRadius);
        boolean inReach = reach.contains(point.x, point.y);
        // Left takes priority over right, and top over bottom, when a narrow rect puts both within
        // reach. A point near a corner picks one horizontal and one vertical edge.
        moveLeft = inReach && Math.abs(point.x - contour.left) < touchRadius;
        moveRight = inReach && !moveLeft && Math.abs(point.x - contour.right) < touchRadius;
        moveTop = inReach && Math.abs(point.y - contour.top) < touchRadius;
        moveBottom = inReach && !moveTop && Math.abs(point.y - contour.bottom) < touchRadius;
        moveAll = !moveLeft && !moveRight && !moveTop && !moveBottom && contour.contains(point.x, point.y);
    }

    /**
     * Width to height; -1 frees it.
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Corner (left, bottom) of the crop, the quad's tl.
     */
    public PointF startPoint() {
        // A new point on each call, so callers may change it freely.
        return new PointF(contour.left, contour.bottom);
    }
}
