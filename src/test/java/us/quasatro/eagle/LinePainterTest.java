/*
 * Drives LinePainter on transparent 30x30 masks: startDraw takes the mask, the erase flag, a fixed
 * 4 and a strength, then draw runs from one point to another and result gives the painted image.
 * The tests check that drawing covers pixels close to the line and not far ones, that the mask
 * passed in stays transparent, that erasing along a crossing line clears only where it passes, and
 * that a nonzero strength leaves a partly covered edge.
 */
package us.quasatro.eagle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Pixels;
import engine.ShadowImage;

@RunWith(RobolectricTestRunner.class)
public class LinePainterTest {

    /**
     * One painter serves every stroke of a test; each stroke restarts it with startDraw.
     */
    private final LinePainter painter = new LinePainter();

    private Pixels stroke(Image mask, boolean erase, float strength, PointF from, PointF to) {
        painter.startDraw(mask, erase, 4, strength);
        painter.draw(from, to);
        return ShadowImage.pixels(painter.result());
    }

    @Test
    public void drawAddsCoverageAndEraseRemovesIt() {
        Image mask = Image.createTransparent(30, 30);
        Pixels drawn = stroke(mask, false, 0, new PointF(5, 15), new PointF(25, 15));
        assertEquals(255, drawn.get(15, 15) >>> 24);
        // Two pixels below the horizontal line at y = 15 are still fully covered, while seven
        // below are untouched.
        assertEquals(255, drawn.get(15, 17) >>> 24);
        assertEquals(0, drawn.get(15, 22) >>> 24);
        // The mask passed in keeps alpha 0, so the drawn coverage is only in the result.
        assertEquals(0, ShadowImage.pixels(mask).get(15, 15) >>> 24);

        // Erases a vertical line at x = 15 across the earlier stroke, on an image rebuilt from the
        // drawn pixels.
        Pixels erased = stroke(ShadowImage.image(drawn), true, 0, new PointF(15, 5), new PointF(15, 25));
        assertEquals(0, erased.get(15, 15) >>> 24);
        // Seven columns left of the erase line, the first stroke is still fully covered.
        assertEquals(255, erased.get(8, 15) >>> 24);
    }

    @Test
    public void strengthSoftensTheBrushEdge() {
        // Start and end are the same point, so a single dab centred on (15, 15) is tested.
        Pixels soft = stroke(Image.createTransparent(30, 30), false, 1.8f, new PointF(15, 15), new PointF(15, 15));
        // Two pixels right of the dab's centre, where a soft brush gives partial alpha.
        int edge = soft.get(17, 15) >>> 24;
        assertTrue(edge > 0 && edge < 255);
        assertTrue(soft.get(15, 15) >>> 24 > edge);
    }
}
