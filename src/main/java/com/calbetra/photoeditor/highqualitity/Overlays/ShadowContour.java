/*
 * Draws a dashed outline of a Quad with square handles at its corners and edge midpoints, and
 * picks which handle a touch point is nearest to. initCommon derives nine vertices in order: the
 * corners and midpoints around the quad, then the center. setAnchor selects the closest of these.
 * getAnchorVertexes maps the choice to the quad corner indices it controls, and setQuad refreshes
 * the vertices after the shape changes.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;

import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import java.util.ArrayList;
import java.util.Arrays;

import us.quasatro.canvas.Quad;

public class ShadowContour implements QuasatroDrawable {
    private Paint pathPaint;
    private Paint squarePaint;
    private Paint contourPaint;
    protected Quad quad;
    protected int anchorVertex;
    /**
     * Indices run 0 to 7 alternating corner and edge midpoint, and 8 is the center. This order
     * must match the entries in points.
     */
    private PointF[] shadowVertices = new PointF[9];
    private ArrayList<int[]> points;
    private float[] intervals = new float[] { 10, 10 };
    private float getDistance(PointF p1, PointF p2){
        return (float)(Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow((p2.y - p1.y), 2)));
    }
    private void initCommon(){
        shadowVertices[0] = quad.ll();
        // min plus half the span equals the midpoint. With ll (0,100) and lr (200,120), this gives
        // (100,110).
        shadowVertices[1] = new PointF(Math.min(quad.ll().x, quad.lr().x) + (Math.max(quad.ll().x, quad.lr().x) - Math.min(quad.ll().x, quad.lr().x))/2, Math.min(quad.ll().y, quad.lr().y) + (Math.max(quad.ll().y, quad.lr().y) - Math.min(quad.ll().y, quad.lr().y))/2);
        shadowVertices[2] = quad.lr();
        shadowVertices[3] = new PointF(Math.min(quad.tr().x, quad.lr().x) + (Math.max(quad.tr().x, quad.lr().x) - Math.min(quad.tr().x, quad.lr().x))/2, Math.min(quad.tr().y, quad.lr().y) + (Math.max(quad.tr().y, quad.lr().y) - Math.min(quad.tr().y, quad.lr().y))/2);
        shadowVertices[4] = quad.tr();
        shadowVertices[5] = new PointF(Math.min(quad.tr().x, quad.tl().x) + (Math.max(quad.tr().x, quad.tl().x) - Math.min(quad.tr().x, quad.tl().x))/2, Math.min(quad.tr().y, quad.tl().y) + (Math.max(quad.tr().y, quad.tl().y) - Math.min(quad.tr().y, quad.tl().y))/2);
        shadowVertices[6] = quad.tl();
        shadowVertices[7] = new PointF(Math.min(quad.ll().x, quad.tl().x) + (Math.max(quad.ll().x, quad.tl().x) - Math.min(quad.ll().x, quad.tl().x))/2, Math.min(quad.ll().y, quad.tl().y) + (Math.max(quad.ll().y, quad.tl().y) - Math.min(quad.ll().y, quad.tl().y))/2);
        // The center is the average of the four corners. It can be chosen as an anchor but gets no
        // handle.
        shadowVertices[8] = new PointF((quad.ll().x + quad.lr().x + quad.tl().x + quad.tr().x)/4, (quad.ll().y + quad.lr().y + quad.tl().y + quad.tr().y)/4);
    }
    public ShadowContour(Quad fullRect){
        quad = fullRect;
        pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pathPaint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
        pathPaint.setStyle(Paint.Style.STROKE);
        squarePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        squarePaint.setColor(Color.WHITE);
        contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        contourPaint.setColor(Color.BLACK);
        contourPaint.setStrokeWidth(Bridge.dpResourceToPixel(R.dimen.d2));
        contourPaint.setStyle(Paint.Style.STROKE);
        // quad corner indices belonging to each anchor vertex
        points = new ArrayList<int[]>(Arrays.asList(
                new int[] {0}, new int[] {0, 3},
                new int[] {3}, new int[] {3, 2},
                new int[] {2}, new int[] {2, 1},
                new int[] {1}, new int[] {1, 0},
                new int[] {0, 1, 2, 3}
        ));

        initCommon();
    }
    @Override
    public int draw(Canvas canvas) {
        // Each pattern draws 10 px on and 10 px off. The black one starts 10 px later, so its
        // dashes fill the white one's gaps and the outline alternates white and black, visible on
        // any background.
        DashPathEffect white = new DashPathEffect(intervals, 0);
        DashPathEffect black = new DashPathEffect(intervals, 10);
        pathPaint.setPathEffect(white);
        pathPaint.setColor(Color.WHITE);

        // DRAW DASHED WHITE PATH
        canvas.drawPath(quad.getPath(), pathPaint);

        // DRAW BLACK OVERLAY PATH
        pathPaint.setPathEffect(black);
        pathPaint.setColor(Color.BLACK);
        canvas.drawPath(quad.getPath(), pathPaint);

        // DRAW VERTEX HANDLES (CENTER EXCLUDED)
        for(int i = 0; i < shadowVertices.length - 1; i++) {
            float x = shadowVertices[i].x;
            float y = shadowVertices[i].y;
            canvas.drawRect(x - 10, y - 10, x + 10, y + 10, squarePaint);
            canvas.drawRect(x - 12, y - 12, x + 12, y + 12, contourPaint);
        }

        return 0;
    }

    public int[] getAnchorVertexes(){
        // Edge midpoints return their two end corners and the center returns all four. Before
        // setAnchor is called, index 0 is used.
        return points.get(anchorVertex);
    }

    public void setAnchor(PointF point){
        // Vertices are recomputed first so the nearest search uses the quad's current shape.
        initCommon();
        anchorVertex = -1;
        float nearestDist = -1;
        for(int i = 0; i < shadowVertices.length; i++){
            float dist = getDistance(shadowVertices[i], point);
            // The `nearestDist < 0` test makes the first vertex the initial best, so some index is
            // always chosen. On a tie the earlier index wins.
            if(dist < nearestDist || nearestDist < 0){
                anchorVertex = i;
                nearestDist = dist;
            }
        }
    }

    public void setQuad(Quad newQuad){
        quad = newQuad;
        initCommon();
    }
}
