package us.quasatro.canvas;

/**
 * Native perspective transform of the active layer.
 */
public class PerspectiveWrapper {

    /**
     * Sets the target canvas's active quad to the source canvas's one turned about its vertical
     * and horizontal axes and in plane (degrees), then stretched by scaleH and scaleV percent.
     */
    public static native void complexTransform(long sourceHandle, long targetHandle, int rotV, int rotH, int rot2D, int scaleH, int scaleV);

}
