/*
 * Saves an 8x6 image of distinct opaque pixels as a PNG in a temporary folder and reads it back
 * with ImageFile.readImage. Given 100 it returns every pixel unchanged; given 4 the image comes
 * back as 4x3, halved on both sides, so the ratio stays 4:3.
 */
package us.quasatro.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import engine.ShadowImage;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class ImageFileTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedImageReadsBackWholeOrScaledToFit() {
        int[] argb = new int[8 * 6];
        for (int i = 0; i < argb.length; i++) {
            // i * 5 reaches 235 at i = 47, so red stays within a byte and blue stays at 20 or
            // more; green is fixed at 0x80.
            argb[i] = 0xff000000 | i * 5 << 16 | 0x80 << 8 | 255 - i * 5;
        }
        Image image = Image.createFromBitmap(Bitmap.createBitmap(argb, 8, 6, Bitmap.Config.ARGB_8888));
        String png = new File(folder.getRoot(), "a.png").getPath();
        ImageFile.saveImage(image.getHandle(), png, 100);

        // Exact pixel equality, so the PNG round trip must lose nothing.
        assertArrayEquals(argb, ShadowImage.pixels(ImageFile.readImage(png, 100, 0)).argb);
        Image scaled = ImageFile.readImage(png, 4, 0);
        assertEquals(4, scaled.width());
        assertEquals(3, scaled.height());
    }
}
