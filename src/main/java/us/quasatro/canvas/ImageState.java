/*
 * Accepts any Layer, not only ImageLayer, snapshots its image into a native undo state and stores
 * the state's handle in coreHandle.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's image.
 */
public class ImageState extends StateBase {

    public ImageState(Layer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
