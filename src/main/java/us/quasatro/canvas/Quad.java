/*
 * Holds a four-corner shape that starts from a rectangle and builds an android Path through its
 * corners for drawing, bounds and centering. The corners are stored in positions in the order ll,
 * tl, tr, lr, which is also the order the path visits them. The path is rebuilt from the corners
 * by every call that reads it, so the setters change only the corners. Custom serialization writes
 * the rect and corners as floats.
 */
package us.quasatro.canvas;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Quad implements Serializable {

    private RectF initialRect = new RectF();
    /**
     * Index 0 is ll, 1 tl, 2 tr and 3 lr. The no-arg constructor leaves these null, so corners
     * must be set before getPath, boundingRect or center.
     */
    private PointF[] positions = new PointF[4];
    private Path path = new Path();

    public Quad() {}

    public Quad(RectF initial) {
        initialRect = initial;

        // For RectF(10, 20, 110, 70), the corners at indexes 0 to 3 become (10,20), (10,70),
        // (110,70) and (110,20).
        positions[0] = new PointF(initial.left, initial.top);
        positions[1] = new PointF(positions[0].x, positions[0].y + initial.height());
        positions[2] = new PointF(positions[0].x + initial.width(), positions[0].y + initial.height());
        positions[3] = new PointF(positions[2].x, positions[0].y);
    }

    public Quad(RectF initial, PointF ll, PointF lr, PointF tr, PointF tl) {
        initialRect = initial;

        positions[0] = ll;
        positions[1] = tl;
        positions[2] = tr;
        positions[3] = lr;
    }

    public Quad(RectF initial, PointF[] p) {
        initialRect = initial;
        positions = p;
        initPath();
    }

    /**
     * Shares the source's rect and PointF objects rather than copying them, so changing a point in
     * place affects both quads.
     */
    public Quad(Quad srcQuad) {
        setInitialRect(srcQuad.getInitialRect());

        setLL(srcQuad.ll());
        setLR(srcQuad.lr());
        setTR(srcQuad.tr());
        setTL(srcQuad.tl());
    }

    private void initPath() {
        path.reset();

        path.moveTo(positions[0].x, positions[0].y);
        path.lineTo(positions[1].x, positions[1].y);
        path.lineTo(positions[2].x, positions[2].y);
        path.lineTo(positions[3].x, positions[3].y);
        path.close();
    }

    /**
     * RectF, PointF and Path are not Serializable: a quad is written as its rect and corners, and
     * its path is rebuilt from them when read.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(new float[]{initialRect.left, initialRect.top, initialRect.right, initialRect.bottom,
                positions[0].x, positions[0].y, positions[1].x, positions[1].y,
                positions[2].x, positions[2].y, positions[3].x, positions[3].y});
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // The layout matches writeObject: indexes 0 to 3 are the rect's left, top, right and
        // bottom, followed by x,y pairs for corners 0 to 3.
        float[] values = (float[]) in.readObject();
        initialRect = new RectF(values[0], values[1], values[2], values[3]);
        // Field initializers do not run for a deserialized Serializable class, so positions and
        // path must be created here before initPath uses them.
        positions = new PointF[4];
        for (int i = 0; i < 4; i++) {
            positions[i] = new PointF(values[4 + 2 * i], values[5 + 2 * i]);
        }
        path = new Path();
        initPath();
    }

    private boolean pointsEqual(PointF firstPoint, PointF secondPoint) {
        // Points count as equal when both coordinates differ by at most 1.0. For example, (10,20)
        // and (10.8,19.2) match, but (10,20) and (11.5,20) do not.
        return Math.abs(firstPoint.x - secondPoint.x) <= 1.0f && Math.abs(firstPoint.y - secondPoint.y) <= 1.0f;
    }
    /*
        Public
     */

    public RectF boundingRect() {
        RectF rect = new RectF();
        // The path is rebuilt first because the setters update only the corners.
        initPath();
        path.computeBounds(rect, true);
        return rect;
    }

    public PointF center() {
        RectF rect = new RectF();
        initPath();
        path.computeBounds(rect, true);
        // For the quad built from RectF(10, 20, 110, 70), this is (60, 45).
        return new PointF(rect.centerX(), rect.centerY());
    }

    public boolean equals(Quad quad) {
        if (pointsEqual(quad.ll(), this.ll()) &&
            pointsEqual(quad.lr(), this.lr()) &&
            pointsEqual(quad.tl(), this.tl()) &&
            pointsEqual(quad.tr(), this.tr()))
        {
            return true;
        } else {
            return false;
        }
    }

    public RectF getInitialRect() {
        return initialRect;
    }

    public Path getPath() {
        initPath();
        return path;
    }

    public PointF ll() {
        return positions[0];
    }

    public PointF lr() {
        return positions[3];
    }

    public void setInitialRect(RectF value) {
        initialRect = value;
    }

    public void setLL(PointF p) {
        positions[0] = p;
    }


    public void setLR(PointF p) {
        positions[3] = p;
    }

    public void setTL(PointF p) {
        positions[1] = p;
    }

    public void setTR(PointF p) {
        positions[2] = p;
    }

    public PointF tl() {
        return positions[1];
    }

    public PointF tr() {
        return positions[2];
    }
}
