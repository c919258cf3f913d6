/*
 * Records the layer's opacity and blend mode natively when built, storing the returned handle in
 * the inherited coreHandle.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's opacity and blend mode.
 */
public class AlphaState extends StateBase {

    public AlphaState(ImageLayer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
