/*
 * Stand-in for the native engine's canvas: a background layer, the image layers above it, the
 * active index (-1 = background) and the background mask colour (r, g, b, a in 0..1).
 */
package engine;

import android.graphics.Matrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

final class CanvasData {

    LayerData background;
    ArrayList<LayerData> layers = new ArrayList<>();
    int active = -1;
    float[] maskColor = new float[4];

    /** A working copy: the layers are copies sharing the images. */
    CanvasData copy() {
        CanvasData c = new CanvasData();
        c.background = background != null ? background.copy() : null;
        for (LayerData l : layers) {
            c.layers.add(l.copy());
        }
        c.active = active;
        c.maskColor = maskColor.clone();
        return c;
    }

    /** The layer at the index; the background for -1 and -2. */
    LayerData get(int index) {
        return index < 0 ? background : layers.get(index);
    }

    /** Inserts the layer and makes it active. */
    int insert(int index, LayerData layer) {
        layers.add(index, layer);
        return active = index;
    }

    void remove(int index) {
        layers.remove(index);
        if (active >= index) {
            active--;
        }
    }

    /**
     * The quads an index moves, its own first: -1 the background with every layer, -2 the
     * background alone, else the layer; each with its shadow.
     */
    List<float[]> quads(int index) {
        LayerData own = get(index);
        List<float[]> quads = new ArrayList<>(Arrays.asList(own.quad, own.shadow));
        if (index == -1) {
            for (LayerData l : layers) {
                quads.add(l.quad);
                quads.add(l.shadow);
            }
        }
        quads.removeIf(Objects::isNull);
        return quads;
    }

    void transform(int index, Matrix m) {
        for (float[] q : quads(index)) {
            m.mapPoints(q);
        }
    }
}
