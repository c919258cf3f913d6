/*
 * Pairs the canvas with one layer in a native state. Canvas.initCutouts builds one before it
 * removes a cut-out and one after it adds each piece, so this single type records both directions.
 */
package us.quasatro.canvas;

/**
 * Undo state: a layer added to or removed from the canvas; undo and redo each turn its presence over.
 */
public class CanvasState extends StateBase {

    public CanvasState(Canvas canvas, ImageLayer layer) {
        coreHandle = init(canvas.getHandle(), layer.getHandle());
    }

    private native long init(long canvasHandle, long layerHandle);

}
