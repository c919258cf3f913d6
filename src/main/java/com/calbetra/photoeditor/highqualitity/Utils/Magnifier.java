/*
 * A view that stays hidden until a caller passes a canvas and a touch point. drawCanvas or
 * drawLayer renders the canvas to a bitmap, and show maps the point from screen to bitmap pixels
 * and picks a source square around it. onDraw then stretches that square over the whole view. The
 * only state kept between calls is the bitmap and the source rect, and hide clears the bitmap so
 * that onDraw draws nothing.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroConstants;
import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.Renderer;
import us.quasatro.eagle.Image;

/**
 * Brush loupe: shows twice the brush size around the finger, magnified, with the brush circle in
 * the middle. It sits in the top corner the "magnifier" preference names (none, left or right).
 */
public class Magnifier extends View {
    /**
     * The image being shown; onDraw paints only while it is set.
     */
    private Bitmap bitmap;
    /**
     * Square in bitmap pixels that onDraw stretches over the view; it is reused on every call.
     */
    private Rect source = new Rect();
    private Paint paint;

    public Magnifier(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
        // The view starts hidden, and only show makes it visible.
        setVisibility(INVISIBLE);
    }

    /**
     * bitmap is the canvas rendered at its background's size, bounds the background on screen.
     */
    private void show(Bitmap bitmap, RectF bounds, PointF point, int size) {
        // An unset preference means left; with none, show returns before touching any state, so
        // the view keeps its earlier visibility and bitmap.
        int side = PrefWrapper.get(QuasatroConstants.PREF_MAGNIFIER, QuasatroConstants.MAGNIFIER_LEFT);
        if (side == QuasatroConstants.MAGNIFIER_NONE) {
            return;
        }
        // Bitmap pixels per screen pixel: a 2000-pixel-wide bitmap over a bounds 500 wide gives 4,
        // so a touch 150 pixels right of bounds.left maps to x = 600.
        float scale = bitmap.getWidth() / bounds.width();
        float x = (point.x - bounds.left) * scale;
        float y = (point.y - bounds.top) * scale;
        // The square spans 2 * size screen pixels; with size 40 and scale 4, half is 160 and the
        // source runs from 440 to 760 around x = 600. The casts truncate toward zero.
        float half = size * scale;
        source.set((int) (x - half), (int) (y - half), (int) (x + half), (int) (y + half));
        // The bitmap is kept for onDraw. For the right side, the translation is parent width minus
        // view width minus twice the left offset, which leaves on the right the same gap the
        // layout left on the left: parent 1080, view 300 and left 20 give 740, so the view spans
        // 760 to 1060.
        this.bitmap = bitmap;
        // Left keeps the layout's place; right mirrors it.
        setTranslationX(side == QuasatroConstants.MAGNIFIER_RIGHT ? ((View) getParent()).getWidth() - getWidth() - 2 * getLeft() : 0);
        setVisibility(VISIBLE);
        // Redraws even when the view is already visible, so the new source square shows.
        invalidate();
    }

    public void drawCanvas(Canvas canvas, PointF point, int size) {
        // The bounds are the background layer's rectangle, because show's scale assumes the
        // exported bitmap covers exactly the background.
        show(Renderer.exportBitmap(canvas), canvas.layer().boundingRect(), point, size);
    }

    /**
     * The canvas with the mask tinted over it, as the standard display mode shows a mask (the
     * callers all show that mode). The mask becomes a bitmap through a canvas of its own.
     */
    public void drawLayer(Canvas canvas, Image mask, LayerDisplayMode mode, PointF point, int size) {
        // Copied to a mutable ARGB_8888 bitmap because an android.graphics.Canvas can only draw
        // into a mutable bitmap.
        Bitmap image = Renderer.exportBitmap(canvas).copy(Bitmap.Config.ARGB_8888, true);
        // A throwaway canvas whose background (index -1) gets the mask as its image, so exporting
        // it renders the mask alone.
        Canvas maskCanvas = new Canvas();
        maskCanvas.setLayer(new Layer());
        maskCanvas.setLayerImage(-1, mask);
        Paint tint = new Paint();
        // SRC_IN keeps the mask's alpha but replaces its colour with pale_pink_mask, so covered
        // pixels turn pink in proportion to their coverage and uncovered ones stay transparent.
        tint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.pale_pink_mask), PorterDuff.Mode.SRC_IN));
        // The destination rect stretches the mask over the whole image, whatever the mask's own
        // resolution.
        new android.graphics.Canvas(image).drawBitmap(Renderer.exportBitmap(maskCanvas), null,
                new Rect(0, 0, image.getWidth(), image.getHeight()), tint);
        show(image, canvas.layer().boundingRect(), point, size);
    }

    public void hide() {
        setVisibility(INVISIBLE);
        // Dropping the bitmap stops onDraw painting and lets the bitmap be collected.
        bitmap = null;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            // Black goes down first, so anything the bitmap does not paint shows black rather than
            // whatever lies behind the view.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(bitmap, source, new Rect(0, 0, getWidth(), getHeight()), null);
            // The view shows 2 * size screen pixels across, so a radius of a quarter of the width
            // gives a circle whose diameter matches size, the brush.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 4f, paint);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
    }
}
