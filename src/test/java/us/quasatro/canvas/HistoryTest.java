/*
 * Checks History with before-snapshots of the canvas: a state object is built before a change and
 * committed after it. undo then puts back what the snapshot holds and redo reapplies the change.
 * One test moves a single layer's placement. The other groups snapshots of two merged layers and
 * their result, so one step covers the whole merge.
 */
package us.quasatro.canvas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.quasatro.eagle.Color;
import us.quasatro.eagle.Image;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void undoAndRedoOfAMove() {
        Canvas canvas = new Canvas();
        canvas.setLayer(new Layer());
        // Index −1 addresses the background set with setLayer.
        canvas.setLayerImage(-1, Image.createTransparent(8, 8));
        int index = canvas.addLayer(new ImageLayer());
        canvas.setLayerImage(index, Image.create(4, 4, EaglePixelFormat.RGBA8.getValue(), new Color(1, 0, 0, 1)));
        History history = new History();

        // Captured before the move, so undo returns to (0, 0, 4, 4) and redo to the box shifted by
        // (3, 2).
        QuadState state = new QuadState(canvas.activeLayer());
        canvas.move(index, new PointF(3, 2));
        history.commit(state);

        history.undo();
        assertEquals(new RectF(0, 0, 4, 4), canvas.layerAtIndex(index).boundingRect());
        history.redo();
        assertEquals(new RectF(3, 2, 7, 6), canvas.layerAtIndex(index).boundingRect());
    }

    @Test
    public void undoOfAMergeBringsBackBothLayersInOrder() {
        Canvas canvas = RendererTest.canvas();
        canvas.addLayer(new ImageLayer());
        canvas.setLayerImage(1, RendererTest.solid(10, 0, 1, 0));
        canvas.addLayer(new ImageLayer());
        canvas.setLayerImage(2, RendererTest.solid(10, 1, 1, 0));
        // Pointers of the three layers' images, to check that undo brings back these very images
        // in their order.
        long[] before = {canvas.layerImagePointer(0), canvas.layerImagePointer(1), canvas.layerImagePointer(2)};
        History history = new History();

        CombinedState state = new CombinedState();
        // Both inputs are snapshotted before the merge, and the merged layer after it, all in one
        // combined state so one undo covers it.
        state.append(new CanvasState(canvas, canvas.layerAtIndex(0)));
        state.append(new CanvasState(canvas, canvas.layerAtIndex(1)));
        int index = Renderer.mergeLayers(canvas, 0, 1);
        state.append(new CanvasState(canvas, canvas.layerAtIndex(index)));
        history.commit(state);

        history.undo();
        assertArrayEquals(before, new long[]{canvas.layerImagePointer(0), canvas.layerImagePointer(1), canvas.layerImagePointer(2)});
        history.redo();
        // Redo merges again: three layers become two.
        assertEquals(2, canvas.layersCount());
    }
}
