/*
 * Lets the user choose the text font from a toolbar with one item per font, and move, pinch and
 * rotate the text on the same screen. On each resume the overlay is rebuilt from the arguments
 * bundle, and the toolbar selects and scrolls to the overlay's current font. Selecting an item
 * sets the typeface by that item's index. Tapping the text pushes TextEnterFragment, and Done pops
 * with the parameters from saveTextParams. Layout changes also replace the ScissorDrawer, which is
 * sized to canvasOverlay.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.ScissorDrawer;
import com.calbetra.photoeditor.highqualitity.Overlays.TextOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FontToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;

public class TextFontFragment extends ToolFragment implements UIInteraction.OnPinchListener, UIInteraction.OnPan2Listener, UIInteraction.OnRotateListener, UIInteraction.OnPan1Listener {

    private TextOverlay textOverlay;
    /**
     * Replaced rather than updated on each layout change; it stays null until the first
     * onLayoutChanged.
     */
    private ScissorDrawer scissorDrawer;

    @Override
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_font;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        // Each item's position equals its font index, which lets onToolbarItemSelected pass the
        // index straight to setTypeface; the third item, for example, selects font 2.
        for (int i = 0; i < TextOverlay.getFonts().size(); i++) {
            items.add(new FontToolbarItem(i, TextOverlay.getFonts().get(i)));
        }
        return items;
    }

    @Override
    protected boolean getToolbarAutoScroll() {
        return true;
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
        // Drops the overlay from the previous resume so only one is drawn.
        if (canvasOverlay != null && textOverlay != null) {
            canvasOverlay.removeDrawable(textOverlay);
        }
        textOverlay = new TextOverlay(quasatroCanvas.layer().boundingRect());
        canvasOverlay.addDrawable(textOverlay);
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();
        // Read after loadParams, so the selection shows the font stored in the bundle.
        int index = textOverlay.getFontIndex();
        quasatroToolbar.setSelectedItem(index);
        quasatroToolbar.scrollToPosition(index);
    }

    @Override
    public void onLayoutChanged(RectF canvasFrame) {
        super.onLayoutChanged(canvasFrame);
        RectF oldR = quasatroCanvas.layer().boundingRect();
        RectF newR = quasatroCanvas.layer().boundingRect();
        textOverlay.orientationChanged(oldR, newR);
        // The old drawer is removed before the new one is added, so only one is drawn at a time.
        if (scissorDrawer != null) {
            canvasOverlay.removeDrawable(scissorDrawer);
        }
        // Built from the layer bounds and canvasOverlay's current size, so it must be rebuilt
        // whenever either changes.
        scissorDrawer = new ScissorDrawer(newR, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addDrawable(scissorDrawer);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan1(PointF delta, PointF point) {
        textOverlay.moveText(delta);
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
        // The angle is negated, as in the other text screens.
        textOverlay.rotateText(-angle, center);
        canvasOverlay.invalidate();
    }

    @Override
    public void onTap1(PointF point) {
        Bundle bundle = textOverlay.saveTextParams();
        // Sends the current parameters so the entry screen opens with the same text, font and
        // placement.
        communicator.createTransition(EditorFragment.newInstance(TextEnterFragment.class), TransitionMode.ADD, bundle);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int index, int prevIndex) {
        textOverlay.setTypeface(index);
        canvasOverlay.invalidate();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        // The base class handles the item first, and Done then also pops with the parameters.
        super.onToolbarMenuClicked(item);
        if (item.getItemId() == R.id.tool_done) {
            Bundle bundle = textOverlay.saveTextParams();
            communicator.createTransition(null, TransitionMode.POP, bundle);
        }
    }

}
