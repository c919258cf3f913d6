/*
 * Lets the user place, size, rotate and align text over the active layer's bounds on a
 * screen-sized copy of the canvas. On each resume a new TextOverlay is loaded from the fragment
 * arguments, and gestures and toolbar choices then change it. A single tap opens the text entry
 * screen with the current text parameters, and Done pops back to the previous screen with them.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MenuItem;

import com.calbetra.photoeditor.highqualitity.Base.BaseFragment;
import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.ScissorDrawer;
import com.calbetra.photoeditor.highqualitity.Overlays.TextOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;

/**
 * Class used to align text for selected layer
 */

public class TextAlignFragment extends ToolFragment implements UIInteraction.OnPinchListener, UIInteraction.OnPan2Listener, UIInteraction.OnRotateListener, UIInteraction.OnPan1Listener {
    /**
     * Drawn over the layer bounds; it is recreated on every layout change.
     */
    private ScissorDrawer scissorDrawer;
    private TextOverlay textOverlay;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_text_align;
    }

    @Override
    protected int getToolID() {
        return 12;
    }

    @Override
    protected TransitionMode getCancelTransitionMode() {
        // Cancel pops this screen off the stack.
        return TransitionMode.POP;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.icn_aligment_left, context.getString(R.string.Left)));
        items.add(new RegularToolbarItem(R.mipmap.icn_aligment_center, context.getString(R.string.Center)));
        items.add(new RegularToolbarItem(R.mipmap.icn_aligment_justify, context.getString(R.string.Justify)));
        items.add(new RegularToolbarItem(R.mipmap.icn_aligment_right, context.getString(R.string.Right)));
        // Items are added in the order left, center, justify, right, and onToolbarItemSelected
        // passes the item index to setAlignment unchanged.
        return items;
    }

    @Override
    protected void initCanvases(Canvas originalCanvas) {
        quasatroCanvas = Validator.resize(originalCanvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The overlay from an earlier resume is removed so that overlays do not stack when the
        // user returns from text entry.
        if (canvasOverlay != null && textOverlay != null) {
            canvasOverlay.removeDrawable(textOverlay);
        }
        textOverlay = new TextOverlay(quasatroCanvas.layer().boundingRect());
        canvasOverlay.addDrawable(textOverlay);
        // Parameters are loaded after the overlay is added, and the toolbar is then synced to the
        // loaded alignment.
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();
        int align = textOverlay.getTextToolbarIndexAlign();
        quasatroToolbar.setSelectedItem(align);
    }

    @Override
    public void onLayoutChanged(RectF canvasFrame) {
        super.onLayoutChanged(canvasFrame);
        RectF oldBounds = quasatroCanvas.layer().boundingRect();
        RectF newBounds = quasatroCanvas.layer().boundingRect();
        textOverlay.orientationChanged(oldBounds, newBounds);
        if (scissorDrawer != null) {
            canvasOverlay.removeDrawable(scissorDrawer);
        }
        // The scissor depends on the overlay's current width and height, so it is replaced rather
        // than reused.
        scissorDrawer = new ScissorDrawer(newBounds, canvasOverlay.getWidth(), canvasOverlay.getHeight());
        canvasOverlay.addDrawable(scissorDrawer);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan1(PointF deltaMove, PointF pan1LastTouch) {
        // One-finger and two-finger pans both move the text.
        textOverlay.moveText(deltaMove);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPan2(PointF deltaMove) {
        textOverlay.moveText(deltaMove);
        canvasOverlay.invalidate();
    }

    @Override
    public void onPinch(float scale, PointF pinchCenter) {
        // The pinch scale changes the text size around the pinch center.
        textOverlay.setTextSizeFromZoom(scale,  pinchCenter);
        canvasOverlay.invalidate();
    }

    @Override
    public void onRotate(float angle, PointF rotationCenterPoint) {
        // The rotation angle is negated before it is passed to the overlay.
        textOverlay.rotateText(-angle, rotationCenterPoint);
        canvasOverlay.invalidate();
    }


    @Override
    public void onTap1(PointF point) {
        BaseFragment targetFragment = EditorFragment.newInstance(TextEnterFragment.class);
        // The entry screen is added on top and gets the current text parameters.
        communicator.createTransition(targetFragment, TransitionMode.ADD, textOverlay.saveTextParams());

    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int itemIndex, int lastSelectedIndex) {
        textOverlay.setAlignment(itemIndex);
        canvasOverlay.invalidate();
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.tool_done) {
            // Done pops back with the edited parameters; other menu items go to the base handler.
            communicator.createTransition(null, TransitionMode.POP, textOverlay.saveTextParams());
        } else {
            super.onToolbarMenuClicked(menuItem);
        }
    }

}
