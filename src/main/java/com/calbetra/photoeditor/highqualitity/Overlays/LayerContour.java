/*
 * Keeps a growing list of outline paths and strokes each one twice per draw with one reused
 * anti-aliased stroke paint. The first pass draws white dashes, the second draws black dashes
 * shifted by one dash length, so the outline alternates white and black. Paths are only ever added
 * here, never removed.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;

import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import java.util.ArrayList;

/**
 * Outlines, dashed white and black like ShadowContour, of the places the cut-out layers were cut
 * from.
 */
public class LayerContour implements QuasatroDrawable {
    private ArrayList<Path> contours = new ArrayList<>();
    private Paint paint;
    /**
     * Dash length 10 and gap 10, so the pattern repeats every 20 px along the path.
     */
    private float[] intervals = new float[] { 10, 10 };

    public LayerContour() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
    }

    public void addContour(Path contour) {
        contours.add(contour);
    }

    @Override
    public int draw(Canvas canvas) {
        for (Path contour : contours) {
            // The effect and colour are set again on every pass, because the previous path's
            // second pass left the paint black with the shifted phase.
            paint.setPathEffect(new DashPathEffect(intervals, 0));
            paint.setColor(Color.WHITE);
            canvas.drawPath(contour, paint);
            // Phase 10 puts the black dashes in the white gaps.
            paint.setPathEffect(new DashPathEffect(intervals, 10));
            paint.setColor(Color.BLACK);
            canvas.drawPath(contour, paint);
        }
        return 0;
    }
}
