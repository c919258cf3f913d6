/*
 * Draws a brush-size preview: a dark translucent rounded square of fixed size centred in the
 * container, with a circle of the current radius on top. In NORMAL mode the circle is solid pink.
 * In GRADIENT mode a radial gradient runs from pink at the centre, through a middle colour, to
 * transparent at the rim, and strength sets where the middle stop falls. Nothing is drawn until
 * setRadius or setStrength has run, because each of them rebuilds the paints.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

public class BrushCircleDrawer implements QuasatroDrawable {

    public static final int NORMAL = 0;
    public static final int GRADIENT = 1;

    private Paint paint;
    private Paint bkgPaint;
    private float radius;
    private float strength;
    private float centerX;
    private float centerY;
    private int mode;
    /**
     * Resolved once when the object is created; the same value is used for both corner radii of
     * the background square.
     */
    private float cornerRadius = Bridge.dpResourceToPixel(R.dimen.d8);

    public BrushCircleDrawer(View container) {
        // The centre comes from the container's size at construction; a view that has not been
        // laid out yet reports 0, which puts the centre at the origin.
        centerX = container.getWidth() / 2.0f;
        centerY = container.getHeight() / 2.0f;
        this.mode = NORMAL;
    }

    public BrushCircleDrawer(View container, int mode) {
        centerX = container.getWidth() / 2.0f;
        centerY = container.getHeight() / 2.0f;
        this.mode = mode;
    }

    /**
     * Rebuilds both paints from the current mode, radius and strength. The gradient shader stores
     * the centre and radius, so it has to be rebuilt after every change.
     */
    private void initPaint() {
        bkgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bkgPaint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.black_66));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(QuasatroApplication.get(), R.color.pink));
        if (mode == GRADIENT) {
            int color;
            // A negative strength selects the pale middle colour; the stop uses its size.
            if (strength < 0) {
                color = ContextCompat.getColor(QuasatroApplication.get(), R.color.pale_pink_mask);
            } else {
                color = ContextCompat.getColor(QuasatroApplication.get(), R.color.pink);
            }

            Shader shader;
            // The middle stop sits at |strength|/1.8; for example, strength -0.9 gives stops 0,
            // 0.5 and 1, with the pale colour at half the radius. The stops stay ascending only
            // while |strength| is at most 1.8.
            float[] pos = {0.0f, Math.abs(strength) / 1.8f, 1.0f};
            int[] colors = {
                    ContextCompat.getColor(QuasatroApplication.get(), R.color.pink),
                    color,
                    ContextCompat.getColor(QuasatroApplication.get(), android.R.color.transparent)};

            // RadialGradient rejects a radius of zero or less, so in GRADIENT mode a positive
            // setRadius must come before setStrength.
            shader = new RadialGradient(centerX, centerY, radius, colors, pos, Shader.TileMode.CLAMP);
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }
    }

    @Override
    public int draw(Canvas cnv) {
        // paint stays null until a setter has built it.
        if (paint != null) {
            float halfSize = Bridge.dpResourceToPixel(R.dimen.brush_drawer_size) / 2.0f;
            cnv.drawRoundRect(new RectF(centerX - halfSize, centerY - halfSize, centerX + halfSize, centerY + halfSize), cornerRadius, cornerRadius, bkgPaint);
            cnv.drawCircle(centerX, centerY, radius, paint);
        }

        // 0 asks the hosting overlay for no timed redraw.
        return 0;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        initPaint();
    }

    public void setStrength(float strength) {
        this.strength = strength;
        initPaint();
    }
}
