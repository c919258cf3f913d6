/*
 * Cuts a 6x10 rectangle from an opaque red 20x20 image with a mask and checks that ImageExtractor
 * finds exactly one piece, with that size, its top-left corner as origin and its area in pixels.
 */
package us.quasatro.oculus;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.quasatro.canvas.EaglePixelFormat;
import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class ImageExtractorTest {

    @Test
    public void pieceIsCutAtTheMask() {
        Image image = Image.create(20, 20, EaglePixelFormat.RGBA8.getValue(), new Color(1f, 0f, 0f, 1f));
        // The extractor also takes an InteractiveCutEngine over a fresh CutEngine on the same
        // image.
        ImageExtractor extractor = new ImageExtractor(image, new InteractiveCutEngine(new CutEngine(image, false)));
        Bitmap mask = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Colour -1 is opaque white, set on x 3..8 and y 5..14: 6 wide, 10 high, 6 * 10 = 60
        // pixels.
        for (int y = 5; y < 15; y++) {
            for (int x = 3; x < 9; x++) {
                mask.setPixel(x, y, -1);
            }
        }
        extractor.setMask(Image.createFromBitmap(mask));
        // The mask must be set before extraction, which fills the count, images, origins and areas
        // read below.
        extractor.extractImages();
        assertEquals(1, extractor.getImageCount());
        assertEquals(6, extractor.getImage(0).width());
        assertEquals(10, extractor.getImage(0).height());
        assertEquals(new PointF(3, 5), extractor.getOrigin(0));
        assertEquals(60, extractor.getArea(0));
    }
}
