/*
 * Runs the double exposure blend on a duplicate of the canvas whose handle arrives under
 * dexposure_canvas. On Done, it copies each layer's blend, alpha and quad back, by index, onto the
 * parent canvas and pops.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.R;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.StateBase;

public class DoubleExpBlendFragment extends BlendFragment {

    @Override
    protected int getToolID() {
        return 14;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_dblend;
    }

    @Override
    protected TransitionMode getCancelTransitionMode() {
        return TransitionMode.POP;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        if (argumentsBundle != null) {
            // Without arguments, quasatroCanvas is not assigned here.
            quasatroCanvas = Canvas.duplicate(argumentsBundle.getLong("dexposure_canvas"));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar});
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menuItem) {
        super.onToolbarMenuClicked(menuItem);

        if (menuItem.getItemId() == R.id.tool_done) {
            Canvas canvas = communicator.getParentCanvas();

            // Layers are paired by index over the duplicate's layer count, which assumes the
            // parent has the same layers in the same order.
            for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
                ImageLayer layer = canvas.layerAtIndex(i);
                ImageLayer matchingLayer = quasatroCanvas.layerAtIndex(i);

                layer.setBlend(matchingLayer.blend());
                layer.setAlpha(matchingLayer.alpha());
                layer.applyQuad(matchingLayer);
            }

            communicator.createTransition(null, TransitionMode.POP, null);
        }
    }

    @Override
    protected StateBase applyFunction() {
        // Done writes straight into the parent canvas instead, so there is no state to return.
        return null;
    }
}
