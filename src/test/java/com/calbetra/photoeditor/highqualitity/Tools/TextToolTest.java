/*
 * Tests the text tool through Hand. Blank text is refused. Style, colour, alignment and a
 * move-and-scale gesture must all land on one new text layer. A second text's width, opacity and
 * shadow must show in its pixels. The helpers read results two ways: from the committed layer's
 * exported pixels (pixels, strongest), or from how wide the light on screen spreads (lit). lit
 * lets the screen steps be checked before Apply.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.LayerType;

/**
 * The text tool (J37) on Hand.editor(): a new text starts white, 32 px high, in the canvas' middle
 * (160, 235).
 */
@RunWith(RobolectricTestRunner.class)
public class TextToolTest {

    private static final int TEXT = 8;

    /** Types into the text entry screen and taps Done; false when Done is disabled. */
    private static boolean enter(Hand hand, String text) {
        ((EditText) hand.top().getView().findViewById(R.id.text_enter_edit_txt)).setText(text);
        // The text is set before the tap, so Done judges the text just entered.
        return hand.menu(R.id.tool_done);
    }

    /** The layer's image, as many pixels as it has. */
    private static Bitmap pixels(ImageLayer layer) {
        // Asking for the larger side as the thumbnail size gives the layer's image at its full
        // size.
        return layer.exportThumbnail(Math.max(layer.image().width(), layer.image().height()));
    }

    /** The most opaque pixel. */
    private static int strongest(Bitmap image) {
        // Starting from 0, whose alpha is 0, a fully transparent image returns 0. The strict
        // comparison keeps the first pixel of the highest alpha.
        int best = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                best = Color.alpha(image.getPixel(x, y)) > Color.alpha(best) ? image.getPixel(x, y) : best;
            }
        }
        return best;
    }

    /** How wide the light drawn between the toolbars spreads on screen. */
    private static int lit(Bitmap screen) {
        // Scans rows 60..389 for red above 100, which white or red text passes. With nothing lit,
        // the result is −width.
        int left = screen.getWidth(), right = 0;
        for (int y = 60; y < 390; y++) {
            for (int x = 0; x < screen.getWidth(); x++) {
                if (Color.red(screen.getPixel(x, y)) > 100) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        return right - left;
    }

    @Test
    public void textBecomesATextLayerAsStyledAndPlaced() throws Exception {
        Hand hand = Hand.editor();
        Canvas canvas = QuasatroApplication.get().getCanvas();
        hand.pick(TEXT);
        // Blank text cannot be confirmed.
        assertFalse(enter(hand, "   "));
        assertTrue(hand.top() instanceof TextEnterFragment);
        assertTrue(enter(hand, "Hello\nHi"));
        assertTrue(hand.top() instanceof TextFragment);

        // The width measured before item 7 of screen 0 is the baseline; the new width must differ.
        int plain = lit(hand.screen());
        hand.pick(0);
        hand.pick(7);
        assertTrue(hand.menu(R.id.tool_done));
        assertNotEquals(plain, lit(hand.screen()));
        hand.pick(1);
        View strip = hand.top().getView().findViewById(R.id.text_color_toolbar);
        // Red, a seventh along the strip.
        float red = strip.getHeight() / 2f + (strip.getWidth() - strip.getHeight()) / 7f;
        hand.touch(strip, MotionEvent.ACTION_DOWN, red, strip.getHeight() / 2f);
        hand.touch(strip, MotionEvent.ACTION_UP, red, strip.getHeight() / 2f);
        assertTrue(hand.menu(R.id.tool_done));
        hand.pick(2);
        hand.pick(3);
        assertTrue(hand.menu(R.id.tool_done));
        // Moved 60 up, then twice the size and turned a quarter round.
        hand.drag(160, 235, 160, 175);
        hand.twoFingers(new float[]{130, 175, 190, 175}, new float[]{160, 115, 160, 235});
        assertTrue(hand.menu(R.id.tool_apply));

        assertEquals(2, canvas.layersCount());
        ImageLayer text = canvas.layerAtIndex(1);
        assertEquals(LayerType.text, text.getType());
        RectF place = text.boundingRect();
        assertEquals(160, place.centerX(), 1);
        assertEquals(175, place.centerY(), 1);
        // After a quarter turn, the box's height is the image's width.
        assertEquals(text.image().width(), place.height(), 1);
        Bitmap image = pixels(text);
        assertTrue(image.getHeight() > 100);
        int color = strongest(image);
        assertTrue(Color.red(color) > 200 && Color.green(color) < 80 && Color.blue(color) < 80);
        // The short line sits on the right.
        int left = image.getWidth();
        for (int x = 0; x < image.getWidth(); x++) {
            if (Color.alpha(image.getPixel(x, image.getHeight() * 3 / 4)) > 0) {
                left = Math.min(left, x);
            }
        }
        assertTrue(left > image.getWidth() / 2);

        hand.pick(TEXT);
        assertTrue(enter(hand, "Hello"));
        int narrow = lit(hand.screen());
        hand.pick(3);
        // An 80 px drag right on item 3 must widen the lit area by more than 20 px.
        hand.drag(120, 100, 200, 100);
        assertTrue(lit(hand.screen()) > narrow + 20);
        hand.pick(4);
        hand.pick(5);
        hand.drag(200, 100, 120, 100);
        assertTrue(hand.menu(R.id.tool_apply));

        assertEquals(3, canvas.layersCount());
        image = pixels(canvas.layerAtIndex(2));
        // An 80 px left drag is a quarter of the width: 0.75 × 255 ≈ 191.
        assertEquals(191, Color.alpha(strongest(image)), 8);
        // The text is white, its shadow dark.
        boolean shadow = false;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // The text itself is white, so any visible pixel with red below 60 belongs to the
                // shadow.
                shadow |= Color.alpha(image.getPixel(x, y)) > 0 && Color.red(image.getPixel(x, y)) < 60;
            }
        }
        assertTrue(shadow);
        // One undo removes the whole second text layer.
        hand.undo();
        assertEquals(2, canvas.layersCount());
    }
}
