/*
 * Takes a DrawableLayer, as Canvas.initDrawableLayer returns, rather than an ImageLayer, and
 * snapshots its drawable mask natively.
 */
package us.quasatro.canvas;

/**
 * Undo state: the layer's drawable mask.
 */
public class DrawableMaskState extends StateBase {

    public DrawableMaskState(DrawableLayer layer) {
        coreHandle = init(layer.getHandle());
    }

    private native long init(long layerHandle);

}
