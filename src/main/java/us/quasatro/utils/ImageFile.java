/*
 * Native image I/O: loads an image within a maximum width and height, and saves bitmaps or
 * pointer-referenced images at a given quality.
 */
package us.quasatro.utils;

import android.graphics.Bitmap;

import us.quasatro.eagle.Image;

public class ImageFile {
	public static native Image readImage(String fileName, int maxWidth, int maxHeight);
	public static native boolean saveBitmap(Bitmap bmp, String fileName, int quality);
	public static native void saveImage(long ptr, String fileName, int quality);
}
