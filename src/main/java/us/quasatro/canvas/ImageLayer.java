/*
 * A Java face for a native image layer: each public method passes the coreHandle inherited from
 * Layer to a private native twin, and enums cross the boundary as ints, BlendMode by ordinal and
 * LayerType by position. Because a layer obtained from Canvas is the canvas's own, setters here
 * change the picture at once. The undo state classes read a layer's handle to snapshot parts of it
 * before an edit.
 */
package us.quasatro.canvas;

import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.PointF;

import us.quasatro.eagle.Image;

/**
 * Native image layer: an image placed on the canvas by a quad, with opacity, blend mode and blend
 * mask, an alpha mask kept in the image's alpha, a shadow and cut-out data. Canvas returns layers
 * that share the native layer it holds, so changes show on the canvas at once.
 */
public class ImageLayer extends Layer {

    public ImageLayer() {
    }

    /**
     * Adopts an existing native layer handle instead of making a new layer.
     */
    private ImageLayer(long handle) {
        super(handle);
    }

    private native float alpha(long handle);
    private native Image alphaMask(long handle);
    private native void applyQuad(long handle, long sourceHandle);
    private native int blend(long handle);
    private native Image blendMask(long handle);
    private native boolean contains(long handle, float x, float y);
    private native Path cutContour(long handle, long layerHandle);
    private native Bitmap exportThumbnail(long handle, int size);
    private native boolean hasCutContour(long handle);
    private native boolean hasShadow(long handle);
    private native Image image(long handle);
    private native void initBlendMask(long handle);
    private native void initShadow(long handle);
    private native boolean isCutout(long handle);
    private native void moveShadow(long handle, int[] vertexes, PointF shift);
    private native PointF pointLocation(long handle, PointF point);
    private native float scale(long handle);
    private native void setAlpha(long handle, float alpha);
    private native void setAlphaMask(long handle, long maskHandle);
    private native void setBlend(long handle, int mode);
    private native void setBlendMask(long handle, long maskHandle);
    private native void setShadowAlpha(long handle, float alpha);
    private native void setShadowBlur(long handle, float blur);
    private native void setShadowQuad(long handle, Quad quad);
    private native float shadowAlpha(long handle);
    private native float shadowBlur(long handle);
    private native Quad shadowQuad(long handle);
    /**
     * Returns a position in LayerType's declaration order.
     */
    private native int type(long handle);

    /*
        Public
     */

    public float alpha() {
        return alpha(coreHandle);
    }

    /**
     * The alpha of the image as a mask (coverage in alpha).
     */
    public Image alphaMask() {
        return alphaMask(coreHandle);
    }

    /**
     * Takes the quad of the source layer, so both sit at the same place.
     */
    public void applyQuad(ImageLayer source) {
        // Reads the source's handle straight from its field, since both objects are ImageLayers.
        applyQuad(coreHandle, source.coreHandle);
    }

    public BlendMode blend() {
        // The native number is mapped back by declaration order; a number outside 0 to 12 throws
        // ArrayIndexOutOfBoundsException.
        return BlendMode.values()[blend(coreHandle)];
    }

    /**
     * Where the blend mode applies; null while the layer has none.
     */
    public Image blendMask() {
        return blendMask(coreHandle);
    }

    /**
     * True if the canvas point lies on the layer's quad.
     */
    public boolean contains(float x, float y) {
        return contains(coreHandle, x, y);
    }

    /**
     * Outline, in canvas pixels, of the place on this layer where the cut-out layer was cut from.
     */
    public Path cutContour(ImageLayer layer) {
        return cutContour(coreHandle, layer.coreHandle);
    }

    /**
     * The image, alpha included, fitted into size x size pixels.
     */
    public Bitmap exportThumbnail(int size) {
        return exportThumbnail(coreHandle, size);
    }

    public LayerType getType() {
        // Same mapping by declaration order as blend(), here into LayerType.
        return LayerType.values()[type(coreHandle)];
    }

    public boolean hasCutContour() {
        return hasCutContour(coreHandle);
    }

    public boolean hasShadow() {
        return hasShadow(coreHandle);
    }

    public Image image() {
        return image(coreHandle);
    }

    /**
     * Gives the layer a full blend mask if it has none.
     */
    public void initBlendMask() {
        initBlendMask(coreHandle);
    }

    /**
     * Places the shadow on the layer's quad; alpha and blur keep their values.
     */
    public void initShadow() {
        initShadow(coreHandle);
    }

    public boolean isCutout() {
        return isCutout(coreHandle);
    }

    /**
     * Moves the given shadow quad corners (0 = ll, 1 = tl, 2 = tr, 3 = lr) by shift.
     */
    public void moveShadow(int[] vertexes, PointF shift) {
        // Passing {1, 2} moves the top-left and top-right corners together, that is the whole top
        // edge.
        moveShadow(coreHandle, vertexes, shift);
    }

    /**
     * The image pixel under a canvas point.
     */
    public PointF pointLocation(PointF point) {
        return pointLocation(coreHandle, point);
    }

    /**
     * Canvas pixels per image pixel.
     */
    public float scale() {
        // An image 4000 pixels wide shown 2000 canvas pixels wide gives 0.5.
        return scale(coreHandle);
    }

    public void setAlpha(float alpha) {
        setAlpha(coreHandle, alpha);
    }

    /**
     * Puts the mask's coverage into the image's alpha.
     */
    public void setAlphaMask(Image mask) {
        setAlphaMask(coreHandle, mask.getHandle());
    }

    public void setBlend(BlendMode mode) {
        // Sends the position in BlendMode: multiply is 3 and screen is 7.
        setBlend(coreHandle, mode.ordinal());
    }

    /**
     * A null mask removes the blend mask.
     */
    public void setBlendMask(Image mask) {
        // Handle 0 stands for no mask on the native side.
        setBlendMask(coreHandle, null != mask ? mask.getHandle() : 0);
    }

    public void setShadowAlpha(float alpha) {
        setShadowAlpha(coreHandle, alpha);
    }

    public void setShadowBlur(float blur) {
        setShadowBlur(coreHandle, blur);
    }

    /**
     * The corners are copied, so later changes to the quad do not reach the layer.
     */
    public void setShadowQuad(Quad quad) {
        setShadowQuad(coreHandle, quad);
    }

    public float shadowAlpha() {
        return shadowAlpha(coreHandle);
    }

    public float shadowBlur() {
        return shadowBlur(coreHandle);
    }

    /**
     * A new Quad with the shadow's corners; null while the layer has no shadow.
     */
    public Quad shadowQuad() {
        return shadowQuad(coreHandle);
    }

}
