/*
 * Stand-in for the native engine's image buffer: width x height non-premultiplied ARGB ints.
 */
package engine;

import android.graphics.Bitmap;

public final class Pixels {

    public final int width;
    public final int height;
    public final int[] argb;

    public Pixels(int width, int height) {
        this(width, height, new int[width * height]);
    }

    public Pixels(int width, int height, int[] argb) {
        this.width = width;
        this.height = height;
        this.argb = argb;
    }

    public static Pixels of(Bitmap bitmap) {
        Pixels p = new Pixels(bitmap.getWidth(), bitmap.getHeight());
        bitmap.getPixels(p.argb, 0, p.width, 0, 0, p.width, p.height);
        return p;
    }

    public Bitmap toBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(argb, 0, width, 0, 0, width, height);
        return bitmap;
    }

    public Pixels copy() {
        return new Pixels(width, height, argb.clone());
    }

    public int get(int x, int y) {
        return argb[y * width + x];
    }

    public void set(int x, int y, int color) {
        argb[y * width + x] = color;
    }

    /** The pixel at (x, y) clamped to the edges, so filters can read past them. */
    public int clamped(int x, int y) {
        return get(Math.max(0, Math.min(width - 1, x)), Math.max(0, Math.min(height - 1, y)));
    }

    /** Mask value in [0,1]: a mask keeps its coverage in alpha. */
    public float coverage(int x, int y) {
        return (get(x, y) >>> 24) / 255f;
    }

    public static int argb(int a, int r, int g, int b) {
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    public static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }
}
