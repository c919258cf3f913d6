/*
 * Snapshots the given layer's blend mask into a native state whose handle goes to the inherited
 * coreHandle.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's blend mask.
 */
public class BlendMaskState extends StateBase {

    public BlendMaskState(ImageLayer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
