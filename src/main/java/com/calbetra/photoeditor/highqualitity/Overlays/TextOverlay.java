/*
 * Holds the state of one editable text box and draws it. Every rendering path builds a fresh Paint
 * from the current font, size, colour, opacity and spacing; only the on-screen draw adds the
 * shadow. textBox measures the widest line plus padding, drawText lays the lines out in that box's
 * own coordinates, and getTextMatrix maps the box onto the canvas around center at the current
 * rotation. Because draw and the exported bitmaps share that matrix, they line up. Gestures change
 * center, textSize and rotation directly, while the Bundle stores place and size as fractions of
 * bounds.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Live text box of the text tools: text, font, colour, alignment, spacing, shadow and opacity,
 * moved, turned and sized by gestures. The text sub-tools hand it on as a Bundle, in which place
 * and size are kept relative to the canvas bounds. TextFragment turns it into bitmaps and a
 * matrix for a TextLayer.
 */
public class TextOverlay implements QuasatroDrawable {

    /**
     * The position in this array is the font index stored in bundles, so reordering it changes the
     * font of saved texts.
     */
    private static final String[] FONT_FAMILIES = {"sans-serif", "serif", "monospace", "sans-serif-light",
            "sans-serif-condensed", "sans-serif-medium", "casual", "cursive"};

    /**
     * The fonts offered, by font index; the platform's own families, so no font files are needed.
     */
    public static List<Typeface> allFonts = getFonts();

    /**
     * Toolbar order of TextAlignFragment.
     */
    private static final int ALIGN_LEFT = 0;
    /**
     * The value 1, the default in align, has no constant; drawText centres any value other than 0,
     * 2 or 3.
     */
    private static final int ALIGN_JUSTIFY = 2;
    private static final int ALIGN_RIGHT = 3;

    private RectF bounds;
    private String enteredText = "";
    private int fontIndex;
    private int textColor = Color.WHITE;
    private int align = 1;
    /**
     * Opacity as a percentage; paint turns it into 0..255.
     */
    private int alpha = 100;
    /**
     * The value the opacity slider starts from; it follows alpha only after the first init.
     */
    private int alphaValue = 100;
    private int shadow = 50;
    /**
     * Used only once textSpacingInit is set; see getSpacing.
     */
    private int spacing = 10;
    private boolean userEditedText;
    private boolean firstInit;
    private boolean textShadowInit;
    private boolean textSpacingInit;
    private PointF center;
    private float textSize;
    private float rotation;
    private Paint framePaint;

    public TextOverlay(RectF bounds) {
        // The bounds are copied, so later changes to the caller's rect do not move the text.
        this.bounds = new RectF(bounds);
        center = new PointF(bounds.centerX(), bounds.centerY());
        // The default size is a tenth of the canvas width, so 100 px for a canvas 1000 px wide.
        textSize = bounds.width() / 10;
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(0x80FFFFFF);
    }

    public static List<Typeface> getFonts() {
        // The static initializer calls this while allFonts is still null, so the list is built
        // once and then returned to every caller.
        if (allFonts == null) {
            allFonts = new ArrayList<>();
            for (String family : FONT_FAMILIES) {
                allFonts.add(Typeface.create(family, Typeface.NORMAL));
            }
        }
        return allFonts;
    }

    /**
     * Text paint at the current font, size and spacing; the shadow only once it was switched on.
     */
    private Paint paint(int color, int alpha, boolean withShadow) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(allFonts.get(fontIndex));
        paint.setTextSize(textSize);
        paint.setColor(color);
        // Integer percent to byte: 100 gives 255, and 50 gives 12750 / 100 = 127.
        paint.setAlpha(alpha * 255 / 100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Spacing is stored in hundredths and letter spacing is in ems, so 10 becomes 0.1;
            // before Lollipop no spacing is applied.
            paint.setLetterSpacing(getSpacing() / 100f);
        }
        if (withShadow && textShadowInit) {
            // With textSize 100 and shadow 50: 100 / 4 = 25, and 25 * 50 / 100 gives a radius of
            // 12.5, offset 6.25 right and down.
            float radius = textSize / 4 * shadow / 100f;
            // On Android a zero radius clears the shadow layer, so the floor keeps a faint shadow
            // when shadow is 0.
            paint.setShadowLayer(Math.max(radius, 0.1f), radius / 2, radius / 2, Color.BLACK);
        }
        return paint;
    }

    private float padding() {
        // A quarter of the text size on every side of the text.
        return textSize / 4;
    }

    private float textWidth(Paint paint) {
        float width = 0;
        // Java's split drops trailing empty strings, so "ab\n" measures as one line, and an empty
        // text gives one empty line.
        for (String line : enteredText.split("\n")) {
            width = Math.max(width, paint.measureText(line));
        }
        return width;
    }

    private RectF textBox(Paint paint) {
        // With textSize 100, padding is 25. A widest line of 300 gives width 350; two lines at a
        // font spacing of, say, 120 give height 240 + 50 = 290.
        return new RectF(0, 0, textWidth(paint) + 2 * padding(),
                enteredText.split("\n").length * paint.getFontSpacing() + 2 * padding());
    }

    /**
     * Draws the lines into the text box; justified lines are spread to the widest line's width.
     */
    private void drawText(Canvas canvas, Paint paint) {
        float width = textWidth(paint);
        // ascent is negative, so the first baseline sits far enough down that the tallest glyphs
        // start at the padding.
        float y = padding() - paint.ascent();
        for (String line : enteredText.split("\n")) {
            float lineWidth = paint.measureText(line);
            String[] words = line.split(" ");
            // A line of one word has nothing to spread, so it falls through to the else branch,
            // where justify aligns left.
            if (align == ALIGN_JUSTIFY && words.length > 1) {
                float wordsWidth = 0;
                for (String word : words) {
                    wordsWidth += paint.measureText(word);
                }
                // For a widest line of 300 and three words measuring 240 together, each gap is 60
                // / 2 = 30. Consecutive spaces yield empty words that still take a gap.
                float gap = (width - wordsWidth) / (words.length - 1);
                float x = padding();
                for (String word : words) {
                    canvas.drawText(word, x, y, paint);
                    x += paint.measureText(word) + gap;
                }
            } else {
                // For a widest line of 300 and a line of 200, right alignment starts at 100 and
                // centring starts at 50.
                float x = align == ALIGN_LEFT || align == ALIGN_JUSTIFY ? 0 : align == ALIGN_RIGHT ? width - lineWidth : (width - lineWidth) / 2;
                canvas.drawText(line, padding() + x, y, paint);
            }
            // Line height comes from the paint's font spacing, the same value textBox uses.
            y += paint.getFontSpacing();
        }
    }

    private Bitmap renderText(int color, int alpha) {
        Paint paint = paint(color, alpha, false);
        RectF box = textBox(paint);
        // The box sizes are truncated to int, and each side is kept at least 1 because
        // createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) box.width()), Math.max(1, (int) box.height()), Bitmap.Config.ARGB_8888);
        // The paint has no shadow, and drawing starts at the box origin, so getTextMatrix places
        // the bitmap exactly where draw shows the text.
        drawText(new Canvas(bitmap), paint);
        return bitmap;
    }

    @Override
    public int draw(Canvas canvas) {
        // An empty text draws nothing, not even the frame.
        if (enteredText.isEmpty()) {
            return 0;
        }
        Paint paint = paint(textColor, alpha, true);
        canvas.save();
        // Drawing through getTextMatrix puts the frame and text where the exported bitmaps will
        // land.
        canvas.concat(getTextMatrix());
        canvas.drawRect(textBox(paint), framePaint);
        drawText(canvas, paint);
        canvas.restore();
        return 0;
    }

    /**
     * The text in white at full opacity: the shape of the text layer.
     */
    public Bitmap getOriginalBitmap() {
        return renderText(Color.WHITE, 100);
    }

    /**
     * The text as it looks, colour and opacity, without the shadow (the text layer adds its own).
     */
    public Bitmap getTextBitmap() {
        return renderText(textColor, alpha);
    }

    /**
     * Maps the text bitmaps onto the canvas: centred on the text's place, turned by its rotation.
     */
    public Matrix getTextMatrix() {
        // The box is measured with the same font, size and spacing as draw's paint, so both share
        // one centre.
        RectF box = textBox(paint(textColor, alpha, false));
        Matrix matrix = new Matrix();
        // With a box of 350 x 290, the box centre is moved to the origin, turned by rotation, then
        // moved to center, for example (500, 400).
        matrix.setTranslate(-box.width() / 2, -box.height() / 2);
        matrix.postRotate(rotation);
        matrix.postTranslate(center.x, center.y);
        return matrix;
    }

    public Bundle saveTextParams() {
        Bundle bundle = new Bundle();
        bundle.putString("text", enteredText);
        bundle.putInt("font", fontIndex);
        bundle.putInt("color", textColor);
        bundle.putInt("align", align);
        bundle.putInt("alpha", alpha);
        bundle.putInt("alpha_value", alphaValue);
        bundle.putInt("shadow", shadow);
        bundle.putInt("spacing", spacing);
        bundle.putBoolean("user_edited", userEditedText);
        bundle.putBoolean("first_init", firstInit);
        bundle.putBoolean("shadow_init", textShadowInit);
        bundle.putBoolean("spacing_init", textSpacingInit);
        // Place is stored as a fraction of the bounds: with bounds starting at 0 and 1000 wide, x
        // = 250 is stored as 0.25.
        bundle.putFloat("x", (center.x - bounds.left) / bounds.width());
        bundle.putFloat("y", (center.y - bounds.top) / bounds.height());
        // Size is also relative to the width: 100 in a width of 1000 is stored as 0.1.
        bundle.putFloat("size", textSize / bounds.width());
        bundle.putFloat("rotation", rotation);
        return bundle;
    }

    /**
     * A null or empty bundle (a new text) keeps the defaults.
     */
    public void loadParams(Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return;
        }
        // Only the text keeps its current value when its key is missing; the other getters give 0
        // or false for a missing key.
        enteredText = bundle.getString("text", enteredText);
        fontIndex = bundle.getInt("font");
        textColor = bundle.getInt("color");
        align = bundle.getInt("align");
        alpha = bundle.getInt("alpha");
        alphaValue = bundle.getInt("alpha_value");
        shadow = bundle.getInt("shadow");
        spacing = bundle.getInt("spacing");
        userEditedText = bundle.getBoolean("user_edited");
        firstInit = bundle.getBoolean("first_init");
        textShadowInit = bundle.getBoolean("shadow_init");
        textSpacingInit = bundle.getBoolean("spacing_init");
        // The inverse of saveTextParams, scaled to the bounds in use now, which may differ from
        // those at save time.
        center.set(bounds.left + bundle.getFloat("x") * bounds.width(), bounds.top + bundle.getFloat("y") * bounds.height());
        textSize = bundle.getFloat("size") * bounds.width();
        rotation = bundle.getFloat("rotation");
    }

    public void moveText(PointF delta) {
        center.offset(delta.x, delta.y);
    }

    /**
     * Keeps the text at the same place relative to the canvas bounds.
     */
    public void orientationChanged(RectF oldBounds, RectF newBounds) {
        // Only the width ratio is used, for place and size alike. Going from width 1000 to 500
        // gives a scale of 0.5, so a centre 250 from the left edge ends 125 from the new left
        // edge, and size 100 becomes 50.
        float scale = newBounds.width() / oldBounds.width();
        center.set(newBounds.left + (center.x - oldBounds.left) * scale, newBounds.top + (center.y - oldBounds.top) * scale);
        textSize *= scale;
        // The new bounds are copied, as in the constructor, so later saves are relative to them.
        bounds = new RectF(newBounds);
    }

    /**
     * Turns the text by angle degrees (clockwise on screen) around the point.
     */
    public void rotateText(float angle, PointF point) {
        // The box turns by the angle and its centre orbits the pivot by the same angle. With the
        // pivot at (0, 0), a centre at (100, 0) and an angle of 90, the centre moves to (0, 100).
        rotation += angle;
        Matrix matrix = new Matrix();
        matrix.setRotate(angle, point.x, point.y);
        float[] position = {center.x, center.y};
        matrix.mapPoints(position);
        center.set(position[0], position[1]);
    }

    public void setTextSizeFromZoom(float scale, PointF point) {
        textSize *= scale;
        // The text scales about the gesture point: with the point at (0, 0), a centre at (100, 50)
        // and scale 2, the centre moves to (200, 100) and the size doubles.
        center.set(point.x + (center.x - point.x) * scale, point.y + (center.y - point.y) * scale);
    }

    public String getEnteredText() {
        return enteredText;
    }

    public void setEnteredText(String text) {
        enteredText = text;
    }

    public boolean isUserEditedText() {
        return userEditedText;
    }

    public void setIsUserEditedText(boolean edited) {
        userEditedText = edited;
    }

    /**
     * Until the first init is done, setAlpha only shows or hides the text (hidden while the new
     * text is typed); after it, the value is also the one the opacity slider starts from.
     */
    public void setIsFirstInit(boolean firstInit) {
        this.firstInit = firstInit;
    }

    /**
     * Opacity 0..100.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // Before the first init, alphaValue keeps its last value.
        if (firstInit) {
            alphaValue = alpha;
        }
    }

    public int getShadowAlphaValue() {
        // Returns alphaValue, the slider's stored value, not the alpha now shown.
        return alphaValue;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setTypeface(int fontIndex) {
        // Not range-checked here; paint reads allFonts with this index on every render.
        this.fontIndex = fontIndex;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextToolbarIndexAlign() {
        return align;
    }

    public void setAlignment(int align) {
        this.align = align;
    }

    /**
     * Shadow strength 0..100.
     */
    public void setShadow(int shadow) {
        // Applied only while textShadowInit is set, and only by draw.
        this.shadow = shadow;
    }

    public int getShadowValue() {
        return shadow;
    }

    public boolean isTextShadowInit() {
        return textShadowInit;
    }

    public void setIsTextShadowInit(boolean init) {
        // Switches the shadow on for the on-screen draw only; the bitmaps never carry it.
        textShadowInit = init;
    }

    /**
     * Letter spacing 0..100, in hundredths of the text size.
     */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    /**
     * The spacing in use: none until spacing was switched on.
     */
    public int getSpacing() {
        // With spacing 30 and the flag off, 0 is applied, while getSpacingValue still reports 30.
        return textSpacingInit ? spacing : 0;
    }

    public int getSpacingValue() {
        return spacing;
    }

    public void setIsTextSpacingInit(boolean init) {
        textSpacingInit = init;
    }
}
