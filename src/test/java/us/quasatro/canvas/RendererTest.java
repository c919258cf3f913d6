/*
 * Checks that Renderer.exportBitmap composes layers over the background at the background's own
 * pixel size. Also checks that layerAtPoint reports the top layer at a canvas point, or −1 where
 * no layer is, and that mergeLayers folds one layer into another and leaves one layer. The shared
 * canvas() and solid() helpers also build the fixtures for HistoryTest.
 */
package us.quasatro.canvas;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class RendererTest {

    static Image solid(int size, float r, float g, float b) {
        // Channels run 0..1 and alpha is always 1.
        return Image.create(size, size, EaglePixelFormat.RGBA8.getValue(), new Color(r, g, b, 1));
    }

    /** A red 20 px background shown at 40 px, a blue 10 px layer over its left half. */
    static Canvas canvas() {
        Canvas canvas = new Canvas();
        canvas.setLayer(new Layer());
        canvas.setLayerImage(-1, solid(20, 1, 0, 0));
        // The export is 20 px wide for 40 canvas units, so one bitmap pixel covers two units.
        canvas.transformToRect(-1, new RectF(0, 0, 40, 40), true);
        int index = canvas.addLayer(new ImageLayer());
        canvas.setLayerImage(index, solid(10, 0, 0, 1));
        // The assertions put the layer at bitmap columns 0..10, rows 5..15: the square sits within
        // the half at its own aspect, which is why (5, 2) stays red.
        canvas.transformToRect(index, new RectF(0, 0, 20, 40), true);
        return canvas;
    }

    @Test
    public void composesTheLayerOverTheBackground() {
        Bitmap bitmap = Renderer.exportBitmap(canvas());
        assertEquals(20, bitmap.getWidth());
        assertEquals(0xff0000ff, bitmap.getPixel(5, 10));
        assertEquals(0xffff0000, bitmap.getPixel(5, 2));
        assertEquals(0xffff0000, bitmap.getPixel(15, 10));
    }

    @Test
    public void findsAndMergesLayers() {
        Canvas canvas = canvas();
        canvas.addLayer(new ImageLayer());
        // Without a transform, the green 10 px layer covers canvas 0..10 on both axes and is the
        // top layer.
        canvas.setLayerImage(1, solid(10, 0, 1, 0));
        assertEquals(1, Renderer.layerAtPoint(canvas, new PointF(5, 5)));
        assertEquals(0, Renderer.layerAtPoint(canvas, new PointF(15, 15)));
        // Canvas (30, 30) is on the background only, which does not count, so −1.
        assertEquals(-1, Renderer.layerAtPoint(canvas, new PointF(30, 30)));

        assertEquals(0, Renderer.mergeLayers(canvas, 1, 0));
        assertEquals(1, canvas.layersCount());
        Bitmap bitmap = Renderer.exportBitmap(canvas);
        // Bitmap (2, 2) is canvas (4, 4), under the green layer. Bitmap (7, 12) is canvas (14,
        // 24), off the green layer and on the blue one.
        assertEquals(0xff00ff00, bitmap.getPixel(2, 2));
        assertEquals(0xff0000ff, bitmap.getPixel(7, 12));
    }
}
