/*
 * Stand-in for the native engine behind us.quasatro.utils.ImageFile: decodes with BitmapFactory,
 * and writes PNG for a .png name, JPEG at the given quality (0..100) for any other.
 */
package engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Image;
import us.quasatro.utils.ImageFile;

@Implements(value = ImageFile.class, isInAndroidSdk = false)
public class ShadowImageFile {

    /**
     * Null if the file does not open or decode; scaled down to fit maxSize on its longer side (0 or
     * less not limiting), then turned clockwise by degrees.
     */
    @Implementation
    protected static Image readImage(String fileName, int maxSize, int degrees) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(fileName)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        float scale = maxSize > 0 ? Math.min(1f, (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight())) : 1f;
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        m.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return ShadowImage.image(Pixels.of(bitmap));
    }

    @Implementation
    protected static boolean saveBitmap(Bitmap bmp, String fileName, int quality) {
        boolean png = fileName.toLowerCase().endsWith(".png");
        try (OutputStream out = new FileOutputStream(fileName)) {
            return bmp.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected static void saveImage(long ptr, String fileName, int quality) {
        saveBitmap(Heap.<Pixels>get(ptr).toBitmap(), fileName, quality);
    }
}
