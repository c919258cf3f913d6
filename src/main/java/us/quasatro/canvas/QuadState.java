/*
 * Snapshots an image layer's placement into a native undo entry that StateBase's finalizer frees.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's place, its quad and its shadow's quad.
 */
public class QuadState extends StateBase {

    public QuadState(ImageLayer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
