/*
 * Adds text placement to an image layer. The constructor sets up text state on the handle the
 * superclass constructor made, and setMatrix sends a placement matrix to native code.
 */
package us.quasatro.canvas;

import android.graphics.Matrix;

/**
 * Image layer made by the text tool; its image is the rendered text, placed by the text's matrix.
 */
public class TextLayer extends ImageLayer {

    public TextLayer() {
        init(coreHandle);
    }

    private native void init(long handle);
    private native void setMatrix(long handle, float[] values);

    /*
        Public
     */

    /**
     * Places the layer where the matrix maps the image's rectangle; set the image first.
     */
    public void setMatrix(Matrix matrix) {
        // Matrix.getValues writes the nine entries row by row, which is the layout the native call
        // receives.
        float[] values = new float[9];
        matrix.getValues(values);
        setMatrix(coreHandle, values);
    }

}
