/*
 * Stand-in for the native extractor behind us.quasatro.oculus.ImageExtractor: the masked image
 * becomes one piece, the mask's bounding box cut from the source with the mask as its alpha.
 */
package engine;

import android.graphics.PointF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.eagle.Image;
import us.quasatro.oculus.ImageExtractor;

@Implements(value = ImageExtractor.class, isInAndroidSdk = false)
public class ShadowImageExtractor {

    /** The source, its mask and the extracted piece with its origin and area. */
    static final class Pieces {
        final Pixels source;
        Pixels mask;
        Pixels piece;
        int x;
        int y;
        int area;

        Pieces(Pixels source, Pixels mask) {
            this.source = source;
            this.mask = mask;
        }
    }

    @Implementation
    protected void extractImages(long handle) {
        Pieces p = Heap.get(handle);
        Pixels m = p.mask;
        int x0 = m.width, y0 = m.height, x1 = -1, y1 = -1;
        p.area = 0;
        for (int y = 0; y < m.height; y++) {
            for (int x = 0; x < m.width; x++) {
                if (m.get(x, y) >>> 24 != 0) {
                    x0 = Math.min(x0, x);
                    y0 = Math.min(y0, y);
                    x1 = Math.max(x1, x);
                    y1 = Math.max(y1, y);
                    p.area++;
                }
            }
        }
        p.piece = null;
        if (p.area > 0) {
            p.x = x0;
            p.y = y0;
            p.piece = new Pixels(x1 - x0 + 1, y1 - y0 + 1);
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    int c = p.source.get(x, y);
                    p.piece.set(x - x0, y - y0, (c & 0xffffff) | ((c >>> 24) * (m.get(x, y) >>> 24) / 255) << 24);
                }
            }
        }
    }

    @Implementation
    protected int getArea(long handle, int index) {
        return Heap.<Pieces>get(handle).area;
    }

    @Implementation
    protected Image getImage(long handle, int index) {
        return ShadowImage.image(Heap.<Pieces>get(handle).piece.copy());
    }

    @Implementation
    protected int getImageCount(long handle) {
        return Heap.<Pieces>get(handle).piece != null ? 1 : 0;
    }

    @Implementation
    protected PointF getOrigin(long handle, int index) {
        Pieces p = Heap.get(handle);
        return new PointF(p.x, p.y);
    }

    /** The mask handle is the interactive cut engine's, whose current mask is used. */
    @Implementation
    protected long initWithImageAndMask(long imgHandle, long maskHandle) {
        return Heap.put(new Pieces(Heap.get(imgHandle), Heap.<ShadowInteractiveCutEngine.Edit>get(maskHandle).mask.copy()));
    }

    @Implementation
    protected void release(long handle) {
        Heap.release(handle);
    }

    @Implementation
    protected void setMask(long handle, long handle1) {
        Heap.<Pieces>get(handle).mask = Heap.<Pixels>get(handle1).copy();
    }

    @Implementation
    protected void updateMask(long handle, long handle1) {
        Heap.<Pieces>get(handle).mask = Heap.<ShadowInteractiveCutEngine.Edit>get(handle1).mask.copy();
    }
}
