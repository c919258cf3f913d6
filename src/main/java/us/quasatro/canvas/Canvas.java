/*
 * Wraps a native canvas reached only through coreHandle: each public method hands the handle and
 * its arguments to a private native twin, and layers, colours and images come back from the native
 * side. The undo helpers build StateBase objects such as QuadState and CanvasState from live
 * layers and group them into a CombinedState. The handle is freed once, by forceRelease or
 * finalize, and any later call reaches native code with 0.
 */
package us.quasatro.canvas;

import android.graphics.PointF;
import android.graphics.RectF;

import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;
import us.quasatro.oculus.ImageExtractor;

/**
 * Native layered canvas: a background layer and image layers 0..n-1 above it, one of them active.
 * Layer index -1 is the background; for move, zoom, rotate, flip and transformToRect it is the
 * background with every layer on it, while -2 is the background alone.
 */
public class Canvas {

    /**
     * Native pointer; it is 0 once released.
     */
    private long coreHandle;

    public Canvas() {
        coreHandle = init();
    }

    /**
     * Adopts an existing native canvas instead of creating one; duplicate and clone use it, so
     * each new wrapper owns the copy made for it.
     */
    private Canvas(long handle) {
        coreHandle = handle;
    }

    private native int activeIndex(long handle);
    private native int addCutout(long handle, long sourceHandle, long imageHandle, PointF origin);
    private native int addLayer(long handle, long layerHandle);
    /**
     * Static because duplicate calls it without an instance.
     */
    private static native long clone(long handle);
    private native ImageLayer cloneActiveLayer(long handle, PointF offset);
    private native void flip(long handle, int index, boolean vertical);
    private native Color getBackgroundMaskColor(long handle);
    private native boolean hasBackgroundMask(long handle);
    private native long init();
    private native DrawableLayer initDrawableLayer(long handle);
    private native boolean isValid(long handle);
    private native ImageLayer layer(long handle);
    private native ImageLayer layerAtIndex(long handle, int index);
    private native long layerImagePointer(long handle, int index);
    private native int layersCount(long handle);
    private native void move(long handle, int index, PointF shift);
    private native void moveLayer(long handle, int from, int to);
    private native void release(long handle);
    private native void removeLayer(long handle, int index);
    private native void rotate(long handle, int index, float angle, PointF center, float x, float y, float z);
    private native void setActiveIndex(long handle, int index);
    private native void setBackgroundMaskColor(long handle, float r, float g, float b, float a);
    private native void setLayer(long handle, long layerHandle);
    private native void setLayerImage(long handle, int index, long imageHandle);
    private native void transformToRect(long handle, int index, RectF rect, boolean keepAspect);
    private native void zoom(long handle, int index, float scaleX, float scaleY, PointF center);

    /*
        Public
     */

    /**
     * A copy of the native canvas under the handle, as another canvas gives it by getHandle.
     */
    public static Canvas duplicate(long handle) {
        // The copy has its own handle and is released on its own, separately from the canvas it
        // came from.
        return new Canvas(clone(handle));
    }

    /**
     * -1 while the background is active.
     */
    public int activeIndex() {
        return activeIndex(coreHandle);
    }

    public Image activeImage() {
        // Also works while the background is active, because activeLayerEx falls back to it.
        return activeLayerEx().image();
    }

    /**
     * Null while the background is active.
     */
    public ImageLayer activeLayer() {
        // While the background is active, activeIndex is -1, and the lookup finds no layer there.
        return layerAtIndex(activeIndex());
    }

    /**
     * The active layer, or the background while it is active.
     */
    public ImageLayer activeLayerEx() {
        // The -1 case goes to layer() because the index lookup yields null for it.
        return -1 == activeIndex() ? layer() : activeLayer();
    }

    /**
     * Adds the layer on top and makes it active; returns its index.
     */
    public int addLayer(ImageLayer layer) {
        return addLayer(coreHandle, layer.getHandle());
    }

    /**
     * A working copy: its layers are copies, so edits to it leave this canvas as it is.
     */
    @Override
    public Canvas clone() {
        // Does not call super.clone, so the class needs no Cloneable. The copy and this canvas
        // must each be released.
        return new Canvas(clone(coreHandle));
    }

    /**
     * Adds a copy of the active layer, moved by offset, above it; null when there is no active
     * layer or no room for another layer.
     */
    public ImageLayer cloneActiveLayer(PointF offset) {
        return cloneActiveLayer(coreHandle, offset);
    }

    /**
     * The quads of the background and of every layer, as one undo step.
     */
    public CombinedState combinedQuadState() {
        CombinedState state = new CombinedState();
        // Background first, then layers 0 to count - 1. Because undo runs last first, the layers
        // are restored before the background; two layers give three QuadStates.
        state.append(new QuadState(layer()));
        for (int i = 0; i < layersCount(); i++) {
            state.append(new QuadState(layerAtIndex(i)));
        }
        return state;
    }

    /**
     * The active layer's image if it is a cut-out, otherwise null.
     */
    public Image currentCutout() {
        ImageLayer layer = activeLayer();
        // The background is never reported, since activeLayer is null while it is active.
        return null != layer && layer.isCutout() ? layer.image() : null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Finalizers run on their own thread, which is why forceRelease is synchronized: it and a
        // direct call cannot both see a nonzero handle.
        forceRelease();
        super.finalize();
    }

    public void flip(int index, boolean vertical) {
        flip(coreHandle, index, vertical);
    }

    /**
     * Frees the native canvas now; the handle is zeroed so it is never freed twice.
     */
    public synchronized void forceRelease() {
        // Checking and zeroing under the same lock makes every call after the first do nothing.
        if (0 != coreHandle) {
            release(coreHandle);
            coreHandle = 0;
        }
    }

    public Color getBackgroundMaskColor() {
        return getBackgroundMaskColor(coreHandle);
    }

    public long getHandle() {
        // Raw pointer, used by the state classes and duplicate; it is 0 after forceRelease.
        return coreHandle;
    }

    public boolean hasBackgroundMask() {
        return hasBackgroundMask(coreHandle);
    }

    /**
     * The active layer (the background while it is active) with an empty drawable mask, or its
     * cut mask if it is a cut-out.
     */
    public DrawableLayer initDrawableLayer() {
        return initDrawableLayer(coreHandle);
    }

    /**
     * Adds the extracted pieces as cut-out layers on top, placed where they lie on the active layer
     * (the background while it is active), which they replace if it is a cut-out itself; returns
     * the undo state.
     */
    public StateBase initCutouts(ImageExtractor extractor) {
        CombinedState state = new CombinedState();
        ImageLayer source = activeLayerEx();
        // A cut-out source has its removal recorded before it is removed, so undo, running last
        // first, takes away the new pieces and then brings the source back.
        if (source.isCutout()) {
            state.append(new CanvasState(this, source));
            removeLayer(activeIndex());
        }
        for (int i = 0; i < extractor.getImageCount(); i++) {
            // Each piece is placed through the source layer and the piece's origin; the returned
            // index fetches the new layer for its undo state.
            int index = addCutout(coreHandle, source.getHandle(), extractor.getImage(i).getHandle(), extractor.getOrigin(i));
            // One CanvasState per piece: three pieces cut from a cut-out source give four entries
            // in the combined state, and no pieces from a plain source give an empty one.
            state.append(new CanvasState(this, layerAtIndex(index)));
        }
        return state;
    }

    /**
     * True when the background has an image.
     */
    public boolean isValid() {
        return isValid(coreHandle);
    }

    /**
     * The background; null before one is set.
     */
    public ImageLayer layer() {
        return layer(coreHandle);
    }

    /**
     * Null when there is no layer at the index.
     */
    public ImageLayer layerAtIndex(int index) {
        return layerAtIndex(coreHandle, index);
    }

    /**
     * Identifies the image of the layer, equal for layers sharing one image.
     */
    public long layerImagePointer(int index) {
        return layerImagePointer(coreHandle, index);
    }

    public int layersCount() {
        return layersCount(coreHandle);
    }

    public void move(int index, PointF shift) {
        move(coreHandle, index, shift);
    }

    public void moveLayer(int from, int to) {
        moveLayer(coreHandle, from, to);
    }

    public void removeLayer(int index) {
        removeLayer(coreHandle, index);
    }

    /**
     * Turns by angle degrees around center, about the axis (x, y, z).
     */
    public void rotate(int index, float angle, PointF center, float x, float y, float z) {
        rotate(coreHandle, index, angle, center, x, y, z);
    }

    public void setActiveIndex(int index) {
        setActiveIndex(coreHandle, index);
    }

    public void setBackgroundMaskColor(Color color) {
        setBackgroundMaskColor(coreHandle, color.getR(), color.getG(), color.getB(), color.getA());
    }

    /**
     * Makes the layer the background; the cut-outs lose their contour on the old one.
     */
    public void setLayer(Layer layer) {
        // Any Layer can be passed, ImageLayer included, since only its handle is sent.
        setLayer(coreHandle, layer.getHandle());
    }

    /**
     * Index -1 or -2 sets the background's image. A layer without a place yet is placed at the
     * image's size.
     */
    public void setLayerImage(int index, Image image) {
        // Only the image's handle is sent to native code.
        setLayerImage(coreHandle, index, image.getHandle());
    }

    /**
     * Scales and moves the layer into rect, keeping its aspect if asked.
     */
    public void transformToRect(int index, RectF rect, boolean keepAspect) {
        transformToRect(coreHandle, index, rect, keepAspect);
    }

    public void zoom(int index, float scaleX, float scaleY, PointF center) {
        // scaleX and scaleY are separate, so a layer can be stretched along one axis only.
        zoom(coreHandle, index, scaleX, scaleY, center);
    }

}
