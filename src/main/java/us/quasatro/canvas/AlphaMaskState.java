/*
 * At construction, captures the given layer's alpha mask into a native undo state and keeps that
 * state's handle in the inherited coreHandle.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's alpha mask (the alpha of its image).
 */
public class AlphaMaskState extends StateBase {

    public AlphaMaskState(ImageLayer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
