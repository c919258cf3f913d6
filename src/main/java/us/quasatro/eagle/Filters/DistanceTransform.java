/*
 * Exposes native distance-transform variants as static methods that take an Image and return the
 * Image produced from its handle. getMask picks a variant by one of the int constants and passes
 * premultiplyAlpha only to the variants whose native call accepts it. The up-down, down-up,
 * lefRight and right-left variants take no flag. NORMAL, or any code not listed, returns the input
 * image itself.
 */
package us.quasatro.eagle.Filters;

import us.quasatro.eagle.Image;

public class DistanceTransform {

    /**
     * Codes for getMask run from 0 to 10; NORMAL selects no transform.
     */
    public static final int NORMAL = 0;
    public static final int DISTANCE_TRANSFORM = 1;
    public static final int VERTICAL_DISTANCE_TRANSFORM = 2;
    public static final int HORIZONTAL_DISTANCE_TRANSFORM = 3;
    public static final int UP_DOWN_DISTANCE_TRANSFORM = 4;
    public static final int DOWN_UP_DISTANCE_TRANSFORM = 5;
    public static final int LEFT_RIGHT_DISTANCE_TRANSFORM = 6;
    public static final int RIGHT_LEFT_DISTANCE_TRANSFORM = 7;
    public static final int NORMALIZED_DISTANCE_TRANSFORM = 8;
    public static final int NORMALIZED_VERTICAL_DISTANCE_TRANSFORM = 9;
    public static final int NORMALIZED_HORIZONTAL_DISTANCE_TRANSFORM = 10;

    /**
     * Each native entry point takes the source image's handle. Six of the ten also take the
     * premultiplyAlpha flag from their public wrapper.
     */
    private static native Image distanceTransform(long handle, boolean premultiplyAlpha);
    private static native Image downUpDistanceTransform(long handle);
    private static native Image horizontalDistanceTransform(long handle, boolean premultiplyAlpha);
    private static native Image lefRightDistanceTransform(long handle);
    private static native Image normalizedDistanceTransform(long handle, boolean premultiplyAlpha);
    private static native Image normalizedHorizontalDistanceTransform(long handle, boolean premultiplyAlpha);
    private static native Image normalizedVerticalDistanceTransform(long handle, boolean premultiplyAlpha);
    private static native Image rightLeftDistanceTransform(long handle);
    private static native Image upDownDistanceTransform(long handle);
    private static native Image verticalDistanceTransform(long handle, boolean premultiplyAlpha);

    /**
     * Each wrapper reads the image's handle, so resourceImage must be non-null.
     */
    public static Image distanceTransform(Image resourceImage, boolean premultiplyAlpha) {
        return distanceTransform(resourceImage.getHandle(), premultiplyAlpha);
    }

    public static Image downUpDistanceTransform(Image resourceImage) {
        return downUpDistanceTransform(resourceImage.getHandle());
    }

    /**
     * For example, transformType 4 calls upDownDistanceTransform and ignores premultiplyAlpha,
     * while 8 calls normalizedDistanceTransform with it.
     */
    public static Image getMask(Image resourceImage, boolean premultiplyAlpha, int transformType) {
        // Every case, including default, assigns this, so the method returns null only if a native
        // call does.
        Image mask = null;

        switch (transformType) {
            case DISTANCE_TRANSFORM:
                mask = distanceTransform(resourceImage, premultiplyAlpha);
                break;
            case DOWN_UP_DISTANCE_TRANSFORM:
                mask = downUpDistanceTransform(resourceImage);
                break;
            case HORIZONTAL_DISTANCE_TRANSFORM:
                mask = horizontalDistanceTransform(resourceImage, premultiplyAlpha);
                break;
            case LEFT_RIGHT_DISTANCE_TRANSFORM:
                mask = lefRightDistanceTransform(resourceImage);
                break;
            case RIGHT_LEFT_DISTANCE_TRANSFORM:
                mask = rightLeftDistanceTransform(resourceImage);
                break;
            case UP_DOWN_DISTANCE_TRANSFORM:
                mask = upDownDistanceTransform(resourceImage);
                break;
            case VERTICAL_DISTANCE_TRANSFORM:
                mask = verticalDistanceTransform(resourceImage, premultiplyAlpha);
                break;
            case NORMALIZED_DISTANCE_TRANSFORM:
                mask = normalizedDistanceTransform(resourceImage, premultiplyAlpha);
                break;
            case NORMALIZED_HORIZONTAL_DISTANCE_TRANSFORM:
                mask = normalizedHorizontalDistanceTransform(resourceImage, premultiplyAlpha);
                break;
            case NORMALIZED_VERTICAL_DISTANCE_TRANSFORM:
                mask = normalizedVerticalDistanceTransform(resourceImage, premultiplyAlpha);
                break;
            default:
                // For NORMAL and unknown codes, the returned mask is the same object as the
                // source, not a separate image.
                mask = resourceImage;
        }

        return mask;
    }

    public static Image horizontalDistanceTransform(Image resourceImage, boolean premultiplyAlpha) {
        return horizontalDistanceTransform(resourceImage.getHandle(), premultiplyAlpha);
    }

    public static Image lefRightDistanceTransform(Image resourceImage) {
        return lefRightDistanceTransform(resourceImage.getHandle());
    }

    /**
     * getMask reaches the normalized variants through codes 8, 9 and 10.
     */
    public static Image normalizedDistanceTransform(Image resourceImage, boolean premultiplyAlpha) {
        return normalizedDistanceTransform(resourceImage.getHandle(), premultiplyAlpha);
    }

    public static Image normalizedHorizontalDistanceTransform(Image resourceImage, boolean premultiplyAlpha) {
        return normalizedHorizontalDistanceTransform(resourceImage.getHandle(), premultiplyAlpha);
    }

    public static Image normalizedVerticalDistanceTransform(Image resourceImage, boolean premultiplyAlpha) {
        return normalizedVerticalDistanceTransform(resourceImage.getHandle(), premultiplyAlpha);
    }

    public static Image rightLeftDistanceTransform(Image resourceImage) {
        return rightLeftDistanceTransform(resourceImage.getHandle());
    }

    public static Image upDownDistanceTransform(Image resourceImage) {
        return upDownDistanceTransform(resourceImage.getHandle());
    }

    public static Image verticalDistanceTransform(Image resourceImage, boolean premultiplyAlpha) {
        return verticalDistanceTransform(resourceImage.getHandle(), premultiplyAlpha);
    }
}
