/*
 * Snapshots an image layer's shadow into a native undo entry that StateBase's finalizer frees.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's shadow (quad, alpha, blur).
 */
public class ShadowState extends StateBase {

    public ShadowState(ImageLayer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
