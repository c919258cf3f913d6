/*
 * Tests the editor's layer and canvas tools end to end through Hand, checking the application
 * canvas afterwards. Each test records the engine's rendering first, opens a tool from the bottom
 * toolbar, gestures and taps Apply. It then checks the committed layer values and that a single
 * undo gives back exactly the earlier rendering, which shows each tool commits one history step.
 * The cancel test checks the other way round: closing a tool must leave the canvas untouched. Drag
 * coordinates are screen points in the layout given in the class comment.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calbetra.photoeditor.highqualitity.AppHost;
import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import us.quasatro.canvas.BlendMode;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Renderer;

/**
 * The editor's tools for layers and the canvas (J35, J36, J38-J40) on a 60x40 photo with a 30x30
 * one on top: the background fills x 0..320, y 128..342 of the canvas, the layer 107..213 x 182..288.
 */
@RunWith(RobolectricTestRunner.class)
public class LayerToolsTest {

    /** Bottom toolbar positions of the editor. */
    private static final int D_EXPOSURE = 6, BLEND = 7, TEXT = 8, CROP = 9, SHADOW = 11, PERSPECTIVE = 12;

    /**
     * In Hand.editor() the only layer added above the background is the 30x30 photo, so index 0 is
     * that photo.
     */
    private static ImageLayer layer() {
        return QuasatroApplication.get().getCanvas().layerAtIndex(0);
    }

    private static RectF place() {
        // In canvas coordinates: at the start it is centred on (160, 235) and about 106 wide.
        return layer().boundingRect();
    }

    @Test
    public void aCancelledToolLeavesTheCanvasAsItWas() throws Exception {
        Hand hand = Hand.editor();
        Bitmap before = Hand.look();
        // Each tool must open in place of the home screen and return to it on close. The drag from
        // (300, 330) to (260, 300) stays on the background and off the layer.
        for (int tool : new int[]{D_EXPOSURE, BLEND, TEXT, CROP, SHADOW, PERSPECTIVE}) {
            hand.pick(tool);
            assertFalse(hand.top() instanceof HomeFragment);
            // Item 1 is tapped only for the other four tools, so those are cancelled after an
            // option change as well as a drag.
            if (tool != D_EXPOSURE && tool != TEXT) {
                hand.pick(1);
            }
            hand.drag(300, 330, 260, 300);
            hand.close();
            assertTrue(hand.top() instanceof HomeFragment);
            // sameAs compares pixel for pixel, so any change the tool leaves behind fails here.
            assertTrue(Hand.look().sameAs(before));
        }
    }

    @Test
    public void blendCommitsModeOpacityAndPlaceInOneStep() throws Exception {
        Hand hand = Hand.editor();
        Bitmap before = Hand.look();
        hand.pick(BLEND);
        // The tool's own canvas, whose export shows the preview before Apply reaches the
        // application canvas.
        Canvas work = hand.top().getWorkCanvas();
        hand.pick(3);
        Bitmap multiply = Renderer.exportBitmap(work);
        // The preview must change between the two modes. The last one picked, position 12, is what
        // Apply commits, checked below as difference.
        hand.pick(12);
        assertFalse(Renderer.exportBitmap(work).sameAs(multiply));
        // A quarter of the screen's width to the left takes a quarter of the opacity.
        hand.drag(200, 100, 120, 100);
        // Two fingers move it 30 down, twice as far apart and turned by 45 degrees.
        float d = 42.43f;
        // The fingers start 60 apart and centred on the layer's centre (160, 235). They end about
        // 120 apart (42.43 × 2 × √2) on a 45-degree line centred at (160, 265).
        hand.twoFingers(new float[]{130, 235, 190, 235}, new float[]{160 - d, 265 + d, 160 + d, 265 - d});
        assertTrue(hand.menu(R.id.tool_apply));

        assertEquals(BlendMode.difference, layer().blend());
        assertEquals(0.75f, layer().alpha(), 0.01f);
        assertEquals(160, place().centerX(), 1);
        assertEquals(265, place().centerY(), 1);
        // Width 106.67 doubled is 213.3. Turned 45 degrees, its bounding box is (213.3 + 213.3) ×
        // 0.707 ≈ 301.7 wide.
        assertEquals(106.67f * 2 * Math.sqrt(2), place().width(), 2);
        // One undo must restore mode, opacity, place, size and turn together.
        hand.undo();
        assertTrue(Hand.look().sameAs(before));
    }

    @Test
    public void doubleExposureCommitsWhatItsThreeScreensDid() throws Exception {
        Hand hand = Hand.editor();
        Bitmap before = Hand.look();
        hand.pick(D_EXPOSURE);
        // Refining needs a blend mode first.
        hand.pick(2);
        assertTrue(hand.top() instanceof DoubleExposureFragment);
        assertEquals(hand.top().getString(R.string.choose_blend_mode_before_refine), Hand.message());

        // Each Done returns to the tool's main bar, where the next item opens the next screen.
        hand.pick(0);
        hand.pick(3);
        hand.drag(200, 100, 120, 100);
        assertTrue(hand.menu(R.id.tool_done));
        hand.pick(1);
        hand.pick(7);
        assertTrue(hand.menu(R.id.tool_done));
        hand.pick(2);
        assertTrue(hand.top() instanceof DoubleExpRefineFragment);
        // The eraser, across the layer's middle.
        hand.drag(110, 235, 210, 235);
        assertTrue(hand.menu(R.id.tool_done));
        assertTrue(hand.menu(R.id.tool_apply));

        us.quasatro.eagle.Color mask = QuasatroApplication.get().getCanvas().getBackgroundMaskColor();
        assertEquals(0.9333f, mask.getR(), 0.001f);
        assertEquals(0.25f, mask.getA(), 0.001f);
        assertEquals(BlendMode.screen, layer().blend());
        Bitmap after = Hand.look();
        // Photo pixel (5, 5) lies outside the layer, so the change seen there comes from the mask
        // colour.
        assertNotEquals(before.getPixel(5, 5), after.getPixel(5, 5));
        // Where the eraser went the layer shows plain, elsewhere screened.
        assertEquals(before.getPixel(30, 20), after.getPixel(30, 20));
        assertNotEquals(before.getPixel(30, 13), after.getPixel(30, 13));
        hand.undo();
        assertTrue(Hand.look().sameAs(before));
    }

    @Test
    public void shadowCommitsItsPlaceOpacityAndBlur() throws Exception {
        Hand hand = Hand.editor();
        Bitmap before = Hand.look();
        hand.pick(SHADOW);
        // The layer's lower right corner.
        hand.drag(213, 288, 253, 308);
        hand.pick(1);
        // These two drags, 80 px left on item 1 and 80 px right on item 2, give the alpha and blur
        // checked below.
        hand.drag(200, 100, 120, 100);
        hand.pick(2);
        hand.drag(120, 100, 200, 100);
        assertTrue(hand.menu(R.id.tool_apply));

        assertEquals(0.25f, layer().shadowAlpha(), 0.01f);
        assertEquals(0.375f, layer().shadowBlur(), 0.01f);
        RectF shadow = layer().shadowQuad().boundingRect();
        assertEquals(place().left, shadow.left, 0.01f);
        assertEquals(place().right + 40, shadow.right, 0.01f);
        assertEquals(place().bottom + 20, shadow.bottom, 0.01f);
        // Photo pixel (45, 32) is canvas point (240, 298.7), inside the shadow's added area and
        // off the layer, so it must be darker.
        assertTrue(Color.red(Hand.look().getPixel(45, 32)) < Color.red(before.getPixel(45, 32)));
        hand.undo();
        assertTrue(Hand.look().sameAs(before));
    }

    @Test
    public void shadowOfAPictureAboveATextLayerIsOneStep() throws Exception {
        Hand hand = Hand.on(AppHost.photo(60, 40));
        hand.pick(TEXT);
        ((EditText) hand.top().getView().findViewById(R.id.text_enter_edit_txt)).setText("Hi");
        assertTrue(hand.menu(R.id.tool_done));
        assertTrue(hand.menu(R.id.tool_apply));
        hand.add(AppHost.photo(30, 30));
        Canvas canvas = QuasatroApplication.get().getCanvas();
        // The text layer was added first, so the picture sits above it at index 1.
        ImageLayer picture = canvas.layerAtIndex(1);
        Bitmap before = Hand.look();
        hand.pick(SHADOW);
        // The same corner drag works because this picture is placed as in Hand.editor().
        hand.drag(213, 288, 253, 308);
        assertTrue(hand.menu(R.id.tool_apply));

        // Only the picture gets the shadow, and one undo removes it again.
        assertFalse(canvas.layerAtIndex(0).hasShadow());
        assertEquals(picture.boundingRect().right + 40, picture.shadowQuad().boundingRect().right, 0.01f);
        hand.undo();
        assertFalse(picture.hasShadow());
        assertTrue(Hand.look().sameAs(before));
    }

    @Test
    public void perspectiveTurnsResetsAndResizesWithTheGridWhileTouching() throws Exception {
        Hand hand = Hand.editor();
        Bitmap before = Hand.look();
        RectF start = place();
        hand.pick(PERSPECTIVE);
        // The tool's active layer on its work canvas, read live while touching.
        ImageLayer work = hand.top().getWorkCanvas().activeLayer();
        // Rotate H by an eighth of the screen's width: 35 degrees, the grid shown while touching.
        hand.touch(MotionEvent.ACTION_DOWN, 100, 200);
        hand.touch(MotionEvent.ACTION_MOVE, 140, 200);
        // screen() leaves out the engine's surface, so this point off the layer reads black unless
        // the grid is drawn over it.
        assertNotEquals(Color.BLACK, hand.screen().getPixel(29, 235));
        hand.touch(MotionEvent.ACTION_UP, 140, 200);
        assertEquals(Color.BLACK, hand.screen().getPixel(29, 235));
        assertTrue(work.boundingRect().height() < start.height() * 0.9f);
        hand.pick(0);
        // Exact equality: the reset restores the rectangle exactly, not approximately.
        assertEquals(start, work.boundingRect());
        // Resize H by a quarter of the range: half as wide again.
        hand.pick(4);
        hand.drag(100, 200, 140, 200);
        assertTrue(hand.menu(R.id.tool_apply));

        assertEquals(start.width() * 1.5f, place().width(), 0.5f);
        assertEquals(start.height(), place().height(), 0.5f);
        hand.undo();
        assertTrue(Hand.look().sameAs(before));
    }

    @Test
    public void cropFreeOrToARatioCutsTheBackgroundAndTakesTheLayerAlong() throws Exception {
        Hand hand = Hand.editor();
        Canvas canvas = QuasatroApplication.get().getCanvas();
        Bitmap before = Hand.look();
        hand.pick(CROP);
        // The left edge a quarter of the way in.
        hand.drag(1, 235, 81, 235);
        assertTrue(hand.menu(R.id.tool_apply));
        Bitmap free = Hand.look();
        assertEquals(45, free.getWidth());
        assertEquals(40, free.getHeight());
        for (int[] p : new int[][]{{0, 0}, {15, 20}, {44, 39}}) {
            // Each cropped pixel (x, y) must equal the original at (x + 15, y).
            assertEquals(before.getPixel(p[0] + 15, p[1]), free.getPixel(p[0], p[1]));
        }

        hand.pick(CROP);
        hand.pick(1);
        hand.pick(4);
        assertTrue(hand.menu(R.id.tool_apply));
        // layer() is the background, cut to a 40 × 40 square by the ratio picked.
        assertEquals(40, canvas.layer().image().width());
        assertEquals(40, canvas.layer().image().height());
        // Undo takes back only the ratio crop, so the free crop's result comes back rather than
        // the original.
        hand.undo();
        assertTrue(Hand.look().sameAs(free));
    }

    @Test
    public void cropKeepsItsFrameOnThePhotoAsTheWindowNarrows() throws Exception {
        Hand hand = Hand.editor();
        Bitmap before = Hand.look();
        hand.pick(CROP);
        hand.drag(1, 235, 81, 235);
        // The window and its drawing surface narrow to 240 px: the photo now fills x 0..240.
        RuntimeEnvironment.setQualifiers("w240dp-h470dp");
        // After this the same frame edge sits at canvas x 60.75, not 81. Since the crop still
        // removes 15 photo columns, the frame has stayed on the photo.
        hand.top().getActivity().getWindow().setLayout(240, 470);
        AppHost.frame(hand.top().getActivity());
        TextureView texture = (TextureView) ((ViewGroup) hand.top().getActivity().findViewById(R.id.canvas_wrapper)).getChildAt(0);
        // Tells the engine's view its new 240 × 470 size by calling its listener directly.
        texture.getSurfaceTextureListener().onSurfaceTextureSizeChanged(new SurfaceTexture(0), 240, 470);
        assertTrue(hand.menu(R.id.tool_apply));
        Bitmap cropped = Hand.look();
        assertEquals(45, cropped.getWidth());
        assertEquals(40, cropped.getHeight());
        for (int[] p : new int[][]{{0, 0}, {15, 20}, {44, 39}}) {
            assertEquals(before.getPixel(p[0] + 15, p[1]), cropped.getPixel(p[0], p[1]));
        }
    }
}
