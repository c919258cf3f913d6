/*
 * Runs the text tool. As soon as its view exists it pushes TextEnterFragment, then shows the
 * overlay with Font, Color, Alignment, Spacing (Lollipop and later), Shadow and Opacity items. The
 * first three items push their own screens with the current parameters. The others pick a property
 * that one-finger pans set through the slider. With no item selected, pans, pinches and rotations
 * move, scale and turn the text. applyFunction commits the result as a new TextLayer on the
 * application canvas, but only when the user has entered text.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.ScissorDrawer;
import com.calbetra.photoeditor.highqualitity.Overlays.TextOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Popper;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.StateBase;
import us.quasatro.canvas.TextLayer;
import us.quasatro.eagle.Image;

public class TextFragment extends ToolFragment implements UIInteraction.OnPan1FastListener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener {
    /**
     * Toolbar positions of the slider items when Spacing is present; without it the later items
     * sit one lower, and onPan1Fast accounts for that.
     */
    private final int SPACING = 3;
    private final int SHADOW = 4;
    private final int OPACITY = 5;
    /**
     * Selected index in which one-finger pans move the text instead of changing a slider value; it
     * is selected again on every resume.
     */
    private final int MOVE_TEXT_BOARD = -1;
    private TextOverlay textOverlay;
    private ScissorDrawer scissorDrawer;

    @Override
    protected StateBase applyFunction() {
        // Commits to the application canvas rather than the screen-scaled quasatroCanvas used for
        // the preview.
        Canvas canvas = QuasatroApplication.get().getCanvas();
        // Returns null, so nothing is committed, when the user never confirmed any text.
        if (textOverlay.isUserEditedText()) {
            Bitmap source = textOverlay.getOriginalBitmap();
            Bitmap texture = textOverlay.getTextBitmap();
            TextLayer textLayer = new TextLayer();
            // The layer is added first because setLayerImage needs its index.
            int index = canvas.addLayer(textLayer);
            int textColor = textOverlay.getTextColor();
            // Each channel is scaled from 0..255 to a 0..1 float, so red 255 and green 51 give r =
            // 1.0 and g = 0.2.
            float r = Color.red(textColor) / 255f;
            float g = Color.green(textColor) / 255f;
            float b = Color.blue(textColor) / 255f;
            boolean hasShadow = textOverlay.isTextShadowInit();
            canvas.setLayerImage(index, Image.createTextImage(source, texture, r, g, b, hasShadow));
            // Places the rendered text with the same matrix the overlay used on screen.
            textLayer.setMatrix(textOverlay.getTextMatrix());
            return new CanvasState(canvas, textLayer);
        }
        return null;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_text;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context ctx) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.icn_font, ctx.getString(R.string.Font), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.ic_fill, ctx.getString(R.string.Color), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.icn_aligment, ctx.getString(R.string.Alignment), QuasatroToolbar.MODE_INDIFFERENT, 0));
        // Leaving Spacing out on older versions moves Shadow to index 3 and Opacity to index 4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            items.add(new RegularToolbarItem(R.mipmap.icn_spacing, ctx.getString(R.string.Spacing)));
        }
        items.add(new RegularToolbarItem(R.mipmap.icn_shadow, ctx.getString(R.string.Shadow)));
        items.add(new RegularToolbarItem(R.mipmap.icn_opacity, ctx.getString(R.string.Opacity)));
        return items;
    }

    @Override
    protected int getToolID() {
        return 12;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Spacing, shadow and opacity values all run from 0 to 100.
        setSliderRange(0, 100);
        RectF bounds = quasatroCanvas.layer().boundingRect();
        if (textOverlay != null) {
            canvasOverlay.removeDrawable(textOverlay);
        }
        textOverlay = new TextOverlay(bounds);
        canvasOverlay.addDrawable(textOverlay);
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();
        // Each resume returns to move mode, whatever item was selected before leaving.
        if (quasatroToolbar != null) quasatroToolbar.setSelectedItem(MOVE_TEXT_BOARD);
    }

    @Override
    public void onLayoutChanged(RectF canvasFrame) {
        super.onLayoutChanged(canvasFrame);
        RectF oldR = quasatroCanvas.layer().boundingRect();
        RectF newR = quasatroCanvas.layer().boundingRect();
        textOverlay.orientationChanged(oldR, newR);
        if (scissorDrawer != null) {
            canvasOverlay.removeDrawable(scissorDrawer);
        }
        scissorDrawer = new ScissorDrawer(newR, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addDrawable(scissorDrawer);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        int selected = quasatroToolbar.getSelectedItem();
        // Only items from index 3 upward drive the slider; the horizontal pan distance updates the
        // slider, and the case below reads the value back with getSliderValue.
        if (selected > 2) {
            setSliderValue(delta.x);
        }
        // For items 0 to 2 no case matches, so the pan only causes a redraw.
        if (selected != MOVE_TEXT_BOARD) {
            // Without the spacing item (pre-Lollipop) the shadow and opacity items shift down by one index
            switch (selected) {
                // Lollipop and later: 3 sets spacing, 4 sets shadow, 5 sets opacity. Before
                // Lollipop, 3 falls into the SHADOW case, where selected == SPACING makes the
                // condition true and sets shadow. Index 4 fails both parts of that condition and
                // sets alpha.
                case SPACING:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        textOverlay.setSpacing(getSliderValue());
                        break;
                    }
                case SHADOW:
                    if (selected == SPACING && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        textOverlay.setShadow(getSliderValue());
                        break;
                    }
                    textOverlay.setAlpha(getSliderValue());
                    break;
                case OPACITY:
                    textOverlay.setAlpha(getSliderValue());
                    break;
            }
        } else {
            textOverlay.moveText(delta);
        }
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan2(PointF delta) {
        textOverlay.moveText(delta);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPinch(float scaleFactor, PointF focus) {
        textOverlay.setTextSizeFromZoom(scaleFactor, focus);
        canvasOverlay.invalidate();
    }

    @Override
    public void onRotate(float angle, PointF center) {
        textOverlay.rotateText(-angle, center);
        canvasOverlay.invalidate();
    }

    @Override
    public void onTap1(PointF point) {
        // Pushes text entry with the current parameters and also keeps a copy of them in this
        // fragment's argumentsBundle.
        communicator.createTransition(EditorFragment.newInstance(TextEnterFragment.class), TransitionMode.ADD, textOverlay.saveTextParams());
        argumentsBundle = textOverlay.saveTextParams();
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int prevIndex) {
        // Indices 0 to 2 map in order to the Font, Color and Alignment screens, matching the first
        // three toolbar items.
        final Class<?>[] classes = {TextFontFragment.class, TextColorFragment.class, TextAlignFragment.class};
        if (communicator != null && index <= 2) {
            // The overlay is made invisible, and the sub-tool is pushed only after the toolbar
            // hide animation ends.
            canvasOverlay.setVisibility(View.INVISIBLE);
            hideToolbars(new Popper.ToolbarAnimationListener() {
                @Override
                public void onToolbarAnimated() {
                    communicator.createTransition(EditorFragment.newInstance(classes[index]), TransitionMode.ADD, textOverlay.saveTextParams());
                    argumentsBundle = textOverlay.saveTextParams();
                }
            });
        } else if (item.getName().equals(getString(R.string.Spacing))) {
            // Turning a property on sets its init flag, re-applies the stored value and moves the
            // slider there, so the next pan starts from that value.
            textOverlay.setIsTextSpacingInit(true);
            textOverlay.setSpacing(textOverlay.getSpacingValue());
            setSliderAbsValue(textOverlay.getSpacing());
        } else if (item.getName().equals(getString(R.string.Shadow))) {
            textOverlay.setIsTextShadowInit(true);
            textOverlay.setShadow(textOverlay.getShadowValue());
            setSliderAbsValue(textOverlay.getShadowValue());
        } else if (item.getName().equals(getString(R.string.Opacity))) {
            // Opacity uses getShadowAlphaValue for both the overlay alpha and the slider position.
            textOverlay.setAlpha(textOverlay.getShadowAlphaValue());
            setSliderAbsValue(textOverlay.getShadowAlphaValue());
        }
        canvasOverlay.invalidate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
        // Pushes the entry screen with no bundle as soon as the view exists, so typing is the
        // first step of this tool.
        communicator.createTransition(EditorFragment.newInstance(TextEnterFragment.class), TransitionMode.ADD, null);
    }
}
