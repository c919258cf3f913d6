/*
 * Takes the given layer's cut-out data into a native undo state at construction and keeps its
 * handle in coreHandle.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's cut-out data.
 */
public class CutState extends StateBase {

    public CutState(ImageLayer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
