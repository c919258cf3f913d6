/*
 * Passes both the canvas handle and the handle of the layer that will become the background to
 * native code, and stores the returned state handle in the inherited coreHandle.
 */
package us.quasatro.canvas;

/**
 * Undo state: the canvas background, to be built before the background is replaced.
 */
public class CanvasLayerState extends StateBase {

    public CanvasLayerState(Canvas canvas, Layer layer) {
        coreHandle = init(canvas.getHandle(), layer.getHandle());
    }

    private native long init(long canvasHandle, long layerHandle);

}
