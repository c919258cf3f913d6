/*
 * Runs the photo filters on a 6x4 image generated from a colour formula, reading every result
 * through ShadowImage.pixels. Gray, blur and adjust must change the pixels at strong settings, and
 * at neutral settings they must report isTrivial and return the pixels unchanged. The effect
 * presets must differ from each other, MaskGray must alter only the masked columns, and
 * DistanceTransform's modes must write distances from a mask into alpha. Each filter takes its
 * source image in the constructor and its values through setParams before process.
 */
package us.quasatro.eagle.Filters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.Pixels;
import engine.ShadowImage;
import us.quasatro.eagle.Filters.Values.AdjustValues;
import us.quasatro.eagle.Filters.Values.BlurValues;
import us.quasatro.eagle.Filters.Values.GrayValues;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {

    /** 6x4 opaque image of distinct colours. */
    private final Image photo = image(6, 4, i -> 0xff000000 | i * 10 << 16 | (250 - i * 10) << 8 | i % 3 * 100);

    /**
     * Builds a w x h image whose colour at index i = y*w + x comes from color, in the row-major
     * order that Bitmap.createBitmap reads.
     */
    private static Image image(int w, int h, java.util.function.IntUnaryOperator color) {
        int[] argb = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            argb[i] = color.applyAsInt(i);
        }
        return Image.createFromBitmap(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
    }

    private static int[] pixels(Image image) {
        return ShadowImage.pixels(image).argb;
    }

    /**
     * True when red, green and blue are equal; alpha is not compared.
     */
    private static boolean gray(int c) {
        return (c >> 16 & 0xff) == (c & 0xff) && (c >> 8 & 0xff) == (c & 0xff);
    }

    @Test
    public void grayBlurAdjustChangeTheImageAndTrivialValuesKeepIt() {
        GrayValues grayValues = new GrayValues();
        grayValues.setMagnitude(1f);
        BlurValues blurValues = new BlurValues();
        blurValues.setRadius(2);
        AdjustValues adjustValues = new AdjustValues();
        adjustValues.set_contrast(1.5f);
        BasicFilter[] filters = {new Gray(photo, null), new Blur(photo, null), new AdjustFilter(photo, null)};
        filters[0].setParams(grayValues);
        filters[1].setParams(blurValues);
        filters[2].setParams(adjustValues);
        // Each filter runs once on the same source photo, which must itself stay unchanged for the
        // later comparisons.
        for (BasicFilter filter : filters) {
            Image out = filter.process();
            assertEquals(6, out.width());
            assertEquals(4, out.height());
            // The filter's toString is the failure message, so a failure shows which filter left
            // the pixels as they were.
            assertFalse(filter.toString(), java.util.Arrays.equals(pixels(photo), pixels(out)));
        }
        // Pixel 5 starts as r 50, g 200, b 200, so a full-magnitude gray must make its three
        // channels equal.
        assertTrue(gray(pixels(filters[0].process())[5]));

        // Neutral settings: magnitude 0, radius 0 and a default AdjustValues, each handed to
        // setParams again after the change.
        grayValues.setMagnitude(0f);
        blurValues.setRadius(0);
        filters[0].setParams(grayValues);
        filters[1].setParams(blurValues);
        filters[2].setParams(new AdjustValues());
        for (BasicFilter filter : filters) {
            assertTrue(filter.isTrivial());
            // Exact equality, so a trivial filter must reproduce every pixel of the photo.
            assertArrayEquals(filter.toString(), pixels(photo), pixels(filter.process()));
        }
    }

    @Test
    public void presetsAreDifferentColourTransforms() {
        EffectFilter effect = new EffectFilter(photo, null);
        // Presets 1 and 2 must both differ from the photo and from each other.
        int[] e1 = pixels(effect.getEffect(1));
        int[] e2 = pixels(effect.getEffect(2));
        assertFalse(java.util.Arrays.equals(pixels(photo), e1));
        assertFalse(java.util.Arrays.equals(e1, e2));
        // Every pixel of EffectGray preset 3 must be gray, and preset 4 must give other pixels.
        int[] g3 = pixels(new EffectGray(photo, null).getEffect(3));
        for (int c : g3) {
            assertTrue(gray(c));
        }
        assertFalse(java.util.Arrays.equals(g3, pixels(new EffectGray(photo, null).getEffect(4))));
    }

    @Test
    public void maskGrayChangesOnlyInsideTheMask() {
        MaskGray maskGray = new MaskGray(photo, null);
        GrayValues values = new GrayValues();
        values.setMagnitude(1f);
        maskGray.setParams(values);
        // Width 6 makes i % 6 the column, so columns 0 to 2 are opaque white and columns 3 to 5
        // transparent.
        maskGray.setMask(image(6, 4, i -> i % 6 < 3 ? 0xffffffff : 0));
        int[] out = pixels(maskGray.process());
        for (int i = 0; i < out.length; i++) {
            if (i % 6 < 3) {
                assertTrue(gray(out[i]));
            } else {
                // Outside the mask each pixel must equal the photo's exactly.
                assertEquals(pixels(photo)[i], out[i]);
            }
        }
    }

    @Test
    public void distanceTransformGrowsAwayFromTheMaskEdge() {
        // An 8x3 mask that is opaque only in column 0; distances are read back from alpha.
        Image mask = image(8, 3, i -> i % 8 == 0 ? 0xffffffff : 0);
        Pixels plain = ShadowImage.pixels(DistanceTransform.getMask(mask, false, DistanceTransform.DISTANCE_TRANSFORM));
        Pixels normalized = ShadowImage.pixels(DistanceTransform.getMask(mask, false, DistanceTransform.NORMALIZED_DISTANCE_TRANSFORM));
        for (int x = 0; x < 8; x++) {
            // On the middle row the plain distance equals the column, from 0 at x = 0 to 7 at x =
            // 7.
            assertEquals(x, plain.get(x, 1) >>> 24);
        }
        // The farthest pixel, column 7, is scaled to 255 in the normalized mode.
        assertEquals(255, normalized.get(7, 1) >>> 24);
        // Left-to-right distances reach only the pixels right of the mask; those left of it are far.
        Pixels leftRight = ShadowImage.pixels(DistanceTransform.getMask(image(8, 3, i -> i % 8 == 4 ? 0xffffffff : 0), false, DistanceTransform.LEFT_RIGHT_DISTANCE_TRANSFORM));
        // Column 6 lies two to the right of the masked column 4, so its distance is 2.
        assertEquals(2, leftRight.get(6, 0) >>> 24);
        assertEquals(255, leftRight.get(2, 0) >>> 24);
    }
}
