/*
 * Lets the user recolor the text overlay and also move, pinch-resize and rotate it. Each resume
 * rebuilds a TextOverlay from the arguments bundle and adds it to canvasOverlay. Gestures and
 * picks from the color toolbar change that overlay and then redraw it. A tap pushes
 * TextEnterFragment on top with the current parameters, and Done pops back with them. Text state
 * therefore moves between screens only as bundles from saveTextParams.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.TextOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.TextColorToolbar;

import java.util.List;

import us.quasatro.canvas.Canvas;

public class TextColorFragment extends ToolFragment implements TextColorToolbar.OnColorChangedListener, UIInteraction.OnPinchListener, UIInteraction.OnPan2Listener, UIInteraction.OnRotateListener, UIInteraction.OnPan1Listener {
    /**
     * Every gesture and color callback uses this without a null check, so onFragmentResume must
     * have created it first.
     */
    private TextOverlay textOverlay;

    @Override
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_text_color;
    }

    /**
     * Returns no items because this screen's lower bar is the TextColorToolbar that onViewCreated
     * wires up.
     */
    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        return null;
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
        // Removes the overlay from the previous resume, so that coming back from text entry leaves
        // only one copy drawn.
        if (canvasOverlay != null && textOverlay != null) {
            canvasOverlay.removeDrawable(textOverlay);
        }
        // Sized to the bounds of the screen-scaled canvas from initCanvases; its parameters come
        // from the arguments bundle only after it is added.
        textOverlay = new TextOverlay(quasatroCanvas.layer().boundingRect());
        canvasOverlay.addDrawable(textOverlay);
        textOverlay.loadParams(getArgumentsBundle());
        canvasOverlay.invalidate();
    }

    @Override
    public void onLayoutChanged(RectF canvasFrame) {
        super.onLayoutChanged(canvasFrame);
        RectF oldR = quasatroCanvas.layer().boundingRect();
        RectF newR = quasatroCanvas.layer().boundingRect();
        textOverlay.orientationChanged(oldR, newR);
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
        // The gesture angle is negated, so a rotation of 15 turns the text by -15.
        textOverlay.rotateText(-angle, center);
        canvasOverlay.invalidate();
    }

    @Override
    public void onTap1(PointF point) {
        // ADD keeps this screen underneath, so the user returns here after editing the text.
        Bundle bundle = textOverlay.saveTextParams();
        communicator.createTransition(EditorFragment.newInstance(TextEnterFragment.class), TransitionMode.ADD, bundle);
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        if (item.getItemId() == R.id.tool_done) {
            // Done pops with the edited parameters so the caller receives them; every other menu
            // item goes to the base class.
            Bundle bundle = textOverlay.saveTextParams();
            communicator.createTransition(null, TransitionMode.POP, bundle);
        } else super.onToolbarMenuClicked(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        popper.initViews(new int[]{R.id.editor_toolbar}, new int[]{R.id.text_color_toolbar});
        ((TextColorToolbar) view.findViewById(R.id.text_color_toolbar)).setColorChangeListener(this);
    }

    @Override
    public void updateColor(int color) {
        textOverlay.setTextColor(color);
        canvasOverlay.invalidate();
    }
}
