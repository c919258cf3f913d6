/*
 * Builds a native undo state for the canvas background mask colour. The colour's four float
 * channels are passed one by one, because the native call takes the canvas handle and plain floats
 * rather than the Color object.
 */
package us.quasatro.canvas;

import us.quasatro.eagle.Color;

/**
 * Undo state: the canvas background mask colour, as given.
 */
public class BackgroundMaskColorState extends StateBase {

    public BackgroundMaskColorState(Canvas canvas, Color color) {
        coreHandle = init(canvas.getHandle(), color.getR(), color.getG(), color.getB(), color.getA());
    }

    private native long init(long canvasHandle, float r, float g, float b, float a);

}
