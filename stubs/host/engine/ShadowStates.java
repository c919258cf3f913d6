/*
 * Stand-in for the native engine behind us.quasatro.canvas.StateBase and its states: each state
 * keeps a snapshot of what it names and swaps it with what the canvas holds, so undo and redo each
 * put back the other side.
 */
package engine;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import us.quasatro.canvas.AlphaMaskState;
import us.quasatro.canvas.AlphaState;
import us.quasatro.canvas.BackgroundMaskColorState;
import us.quasatro.canvas.BlendMaskState;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.CutState;
import us.quasatro.canvas.DrawableMaskState;
import us.quasatro.canvas.ImageState;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.ShadowState;
import us.quasatro.canvas.StateBase;

public class ShadowStates {

    /** A native state: swaps its snapshot in; undo tells a combined state to go last first. */
    interface Swap {
        void swap(boolean undo);
    }

    /** A state of one part of the layer. */
    static long part(long layerHandle, int part) {
        LayerData layer = Heap.get(layerHandle), snapshot = layer.copy();
        return Heap.put((Swap) undo -> layer.swap(snapshot, part));
    }

    @Implements(value = StateBase.class, isInAndroidSdk = false)
    public static class ShadowStateBase {
        @Implementation
        protected void release(long handle) {
            Heap.release(handle);
        }
    }

    @Implements(value = AlphaMaskState.class, isInAndroidSdk = false)
    public static class ShadowAlphaMaskState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            return part(layerHandle, LayerData.IMAGE);
        }
    }

    @Implements(value = AlphaState.class, isInAndroidSdk = false)
    public static class ShadowAlphaState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            return part(layerHandle, LayerData.ALPHA);
        }
    }

    @Implements(value = BlendMaskState.class, isInAndroidSdk = false)
    public static class ShadowBlendMaskState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            return part(layerHandle, LayerData.BLEND_MASK);
        }
    }

    @Implements(value = CutState.class, isInAndroidSdk = false)
    public static class ShadowCutState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            return part(layerHandle, LayerData.CUT);
        }
    }

    /**
     * Keeps a copy of the drawable mask and swaps contents with the layer's mask in place, so an
     * image of that mask already handed out (the painter's result) follows undo and redo.
     */
    @Implements(value = DrawableMaskState.class, isInAndroidSdk = false)
    public static class ShadowDrawableMaskState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            LayerData layer = Heap.get(layerHandle);
            int[] kept = layer.drawableMask.argb.clone();
            return Heap.put((Swap) undo -> {
                int[] now = layer.drawableMask.argb;
                for (int i = 0; i < kept.length; i++) {
                    int c = now[i];
                    now[i] = kept[i];
                    kept[i] = c;
                }
            });
        }
    }

    @Implements(value = ImageState.class, isInAndroidSdk = false)
    public static class ShadowImageState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            return part(layerHandle, LayerData.IMAGE);
        }
    }

    @Implements(value = QuadState.class, isInAndroidSdk = false)
    public static class ShadowQuadState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            return part(layerHandle, LayerData.QUAD);
        }
    }

    @Implements(value = ShadowState.class, isInAndroidSdk = false)
    public static class ShadowShadowState extends ShadowStateBase {
        @Implementation
        protected long init(long layerHandle) {
            return part(layerHandle, LayerData.SHADOW);
        }
    }

    @Implements(value = BackgroundMaskColorState.class, isInAndroidSdk = false)
    public static class ShadowBackgroundMaskColorState extends ShadowStateBase {
        @Implementation
        protected long init(long canvasHandle, float r, float g, float b, float a) {
            CanvasData canvas = Heap.get(canvasHandle);
            float[][] kept = {{r, g, b, a}};
            return Heap.put((Swap) undo -> {
                float[] now = canvas.maskColor;
                canvas.maskColor = kept[0];
                kept[0] = now;
            });
        }
    }

    @Implements(value = CanvasLayerState.class, isInAndroidSdk = false)
    public static class ShadowCanvasLayerState extends ShadowStateBase {
        @Implementation
        protected long init(long canvasHandle, long layerHandle) {
            CanvasData canvas = Heap.get(canvasHandle);
            LayerData[] kept = {Heap.get(layerHandle)};
            return Heap.put((Swap) undo -> {
                LayerData now = canvas.background;
                canvas.background = kept[0];
                kept[0] = now;
            });
        }
    }

    /**
     * Takes the layer out, or puts it back just above the highest of the layers that were below it
     * when the state was made (all of them, if it was not on the canvas yet).
     */
    @Implements(value = CanvasState.class, isInAndroidSdk = false)
    public static class ShadowCanvasState extends ShadowStateBase {
        @Implementation
        protected long init(long canvasHandle, long layerHandle) {
            CanvasData canvas = Heap.get(canvasHandle);
            LayerData layer = Heap.get(layerHandle);
            List<LayerData> order = new ArrayList<>(canvas.layers);
            List<LayerData> below = order.contains(layer) ? order.subList(0, order.indexOf(layer)) : order;
            return Heap.put((Swap) undo -> {
                int index = canvas.layers.indexOf(layer);
                if (index >= 0) {
                    canvas.remove(index);
                } else {
                    for (LayerData l : below) {
                        index = Math.max(index, canvas.layers.indexOf(l));
                    }
                    canvas.insert(index + 1, layer);
                }
            });
        }
    }

    @Implements(value = CombinedState.class, isInAndroidSdk = false)
    public static class ShadowCombinedState extends ShadowStateBase {
        @Implementation
        protected void append(long handle, long stateHandle) {
            Heap.<Steps>get(handle).add(Heap.get(stateHandle));
        }

        @Implementation
        protected long init() {
            return Heap.put(new Steps());
        }
    }

    /** The states of a combined state: undone last first, redone first first. */
    static final class Steps extends ArrayList<Swap> implements Swap {
        @Override
        public void swap(boolean undo) {
            for (int i = 0; i < size(); i++) {
                get(undo ? size() - 1 - i : i).swap(undo);
            }
        }
    }
}
