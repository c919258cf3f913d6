/*
 * Shows a draggable crop rectangle (CropContour) over the preview, optionally locked to a fixed
 * aspect ratio, and applies the crop to the full-resolution application canvas. The contour lives
 * in overlay pixel coordinates. getCroppedImage turns its size into fractions of the displayed
 * layer bounds and its corners into coordinates centred on the overlay, then crops the
 * high-resolution image with them. onLayoutChanged remaps the contour whenever the displayed layer
 * bounds change. applyFunction builds a CombinedState that records the canvas layer and each
 * layer's quad before changing them.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.Overlays.CropContour;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.Quad;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Image;

public class CropFragment extends ToolFragment implements UIInteraction.OnDownListener, UIInteraction.OnPan1FastListener {

    private final String KEY_CROP_BUNDLE = "crop_bundle";

    private CropContour cropContour;

    /**
     * Toolbar positions, in the same order the items are added in getToolbarItems.
     */
    private final int CUSTOM = 0;
    private final int C_16_9 = 1;
    private final int C_3_2 = 2;
    private final int C_4_3 = 3;
    private final int C_1_1 = 4;
    private final int C_3_4 = 5;
    private final int C_2_3 = 6;
    private final int C_9_16 = 7;

    /**
     * Contour width over displayed layer width gives the kept fraction: a 400 px contour on an 800
     * px layer with a 4000 px full image gives cropW 2000.
     */
    private Image getCroppedImage() {
        Canvas canvas = QuasatroApplication.get().getCanvas();

        PointF startCropContour = cropContour.startPoint();
        PointF endCropContour = cropContour.endPoint();

        RectF rect = quasatroCanvas.layer().boundingRect();

        // Taking max minus min gives a positive size whichever corner is the start point.
        float wCrop = Math.max(endCropContour.x, startCropContour.x) - Math.min(endCropContour.x, startCropContour.x);
        float wRatio = wCrop / rect.width();

        float hCrop = Math.max(endCropContour.y, startCropContour.y) - Math.min(endCropContour.y, startCropContour.y);
        float hRatio = hCrop / rect.height();

        float cropW = canvas.layer().image().width() * wRatio;
        float cropH = canvas.layer().image().height() * hRatio;

        // Corner x is measured from the overlay centre in units of half the layer width. With
        // overlay width 1000, start x 300 and layer width 800, that is -(500 - 300) / 400 = -0.5.
        // Start and end values are clamped on opposite sides to stay within -1..1.
        float cropC_X = Math.max(-1.f, -(canvasOverlay.getWidth()/ 2.f - startCropContour.x) / (rect.width() / 2.f));
        float cropC_X_E = Math.min(1.f, -(canvasOverlay.getWidth()/ 2.f - endCropContour.x) / (rect.width() / 2.f));

        float cropC_Y = Math.min(1.f, -(canvasOverlay.getHeight()/ 2.f - startCropContour.y) / (rect.height() / 2.f));
        float cropC_Y_E = Math.max(-1.f, -(canvasOverlay.getHeight()/ 2.f - endCropContour.y) / (rect.height() / 2.f));

        return Image.crop(canvas.layer().image(), new PointF(cropW, cropH), new PointF(cropC_X, cropC_Y), new PointF(cropC_X_E, cropC_Y_E));

    }

    /**
     * The free item passes -1 and skips the animation. Fixed items pass width over height, for
     * example 16 / 9 ≈ 1.78, then animate the contour. The overlay is invalidated in both cases so
     * it redraws.
     */
    private void setContourAspect(int itemPos) {
        if (itemPos == CUSTOM) {
            cropContour.setAspectRatio(-1.f);
        } else {
            if (C_16_9 == itemPos) {
                cropContour.setAspectRatio(16.f / 9.f);
            } else if (C_3_2 == itemPos) {
                cropContour.setAspectRatio(3 / 2.f);
            } else if (C_4_3 == itemPos) {
                cropContour.setAspectRatio(4 / 3.f);
            } else if (C_1_1 == itemPos) {
                cropContour.setAspectRatio(1.f);
            } else if (C_3_4 == itemPos) {
                cropContour.setAspectRatio(3 / 4.f);
            } else if (C_2_3 == itemPos) {
                cropContour.setAspectRatio(2 / 3.f);
            } else if (C_9_16 == itemPos) {
                cropContour.setAspectRatio(9 / 16.f);
            }

            cropContour.animateContour();
        }

        canvasOverlay.invalidate();
    }

    @Override
    protected StateBase applyFunction() {
        Canvas canvas = QuasatroApplication.get().getCanvas();
        // Both rects are read before setLayer replaces the preview layer whose bounds they
        // describe.
        RectF boundingRect = cropContour.getQuad().boundingRect();
        RectF baseRect = quasatroCanvas.layer().boundingRect();
        Image cropImage = getCroppedImage();

        quasatroCanvas.setLayer(new Layer());
        quasatroCanvas.setLayerImage(-1, cropImage);

        // The new layer holding the cropped image is transformed with the contour rect under index
        // -2, then with the previous layer rect under index -1.
        quasatroCanvas.transformToRect(-2, boundingRect, true);
        quasatroCanvas.transformToRect(-1, baseRect, true);

        CombinedState combinedState = new CombinedState();

        // The canvas's current layer is recorded before it is replaced, so the combined state
        // holds the pre-crop layer.
        combinedState.append(new CanvasLayerState(canvas, canvas.layer()));

        canvas.setLayer(quasatroCanvas.layer());

        // Each layer's quad is recorded, then copied from the preview layer at the same index.
        // This relies on quasatroCanvas having at least as many layers as the application canvas.
        for (int i = 0; i < canvas.layersCount(); i++) {
            ImageLayer layer = canvas.layerAtIndex(i);
            ImageLayer croppedLayer = quasatroCanvas.layerAtIndex(i);

            combinedState.append(new QuadState(layer));

            layer.applyQuad(croppedLayer);

        }

        return combinedState;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_crop;
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 0;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> toolBarItems = new ArrayList<>();
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_crop_free, context.getString(R.string.crop_free)));
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_16_9, context.getString(R.string.c_16_9)));
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_3_2, context.getString(R.string.c_3_2)));
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_4_3, context.getString(R.string.c_4_3)));
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_1_1, context.getString(R.string.c_1_1)));
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_3_4, context.getString(R.string.c_3_4)));
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_2_3, context.getString(R.string.c_2_3)));
        toolBarItems.add(new RegularToolbarItem(R.mipmap.icn_9_16, context.getString(R.string.c_9_16)));

        return toolBarItems;
    }

    @Override
    public void onLayoutChanged(RectF imageRect) {
        // Read before super.onLayoutChanged changes the layer bounds, so the old and new rects can
        // be compared.
        RectF nonTransformedRect = quasatroCanvas.layer().boundingRect();
        super.onLayoutChanged(imageRect);

        RectF transformedRect = quasatroCanvas.layer().boundingRect();

        if(cropContour != null) {

            PointF ep = cropContour.endPoint();
            PointF sp = cropContour.startPoint();

            // Each point keeps its relative position inside the layer: x 500 in an old rect at
            // left 100 and width 800 is 0.5 across, so a new rect at left 50 and width 1000 maps
            // it to 550.
            ep = new PointF(transformedRect.left + transformedRect.width() * ((ep.x - nonTransformedRect.left) / nonTransformedRect.width())
                    , transformedRect.top + transformedRect.height() * ((ep.y - nonTransformedRect.top) / nonTransformedRect.height()));

            sp = new PointF(transformedRect.left + transformedRect.width() * ((sp.x - nonTransformedRect.left) / nonTransformedRect.width())
                    , transformedRect.top + transformedRect.height() * ((sp.y - nonTransformedRect.top) / nonTransformedRect.height()));

            // The other two corners are rebuilt from the remapped start and end points.
            PointF p1 = new PointF(sp.x, ep.y);
            PointF p2 = new PointF(ep.x, sp.y);

            canvasOverlay.removeDrawable(cropContour);
            Quad contourQuad = new Quad(new RectF(), p1, ep, p2, sp);

            cropContour = new CropContour(contourQuad, transformedRect);
            canvasOverlay.addDrawable(cropContour);

        } else {
            // With no contour yet, the contour covers the whole layer.
            Quad contourQuad = new Quad(transformedRect);

            cropContour = new CropContour(contourQuad, transformedRect);
            canvasOverlay.addDrawable(cropContour);
        }

        // The selected aspect ratio is reapplied because the contour was recreated.
        setContourAspect(quasatroToolbar.getSelectedItem());

    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem toolbarItem, int position, int prevPosition) {
        setContourAspect(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RectF rect = quasatroCanvas.layer().boundingRect();

        Quad contourQuad = new Quad(rect);

        // The first contour spans the whole displayed layer.
        cropContour = new CropContour(contourQuad, rect);
        canvasOverlay.addDrawable(cropContour);

        popper.initViews(new int[] { R.id.top_toolbar }, new int[] { R.id.quasatro_toolbar });
    }

    @Override
    public void onDown(PointF point) {
        // Touch down sets the contour anchor before the pan deltas that follow move the contour.
        cropContour.setAnchor(point);
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        cropContour.moveContour(delta);
        canvasOverlay.invalidate();
    }

    @Override
    protected void initCanvases(Canvas input) {
        // Cloned at full input size, not resized, so the preview keeps the input's layers for the
        // index-matched loop in applyFunction.
        quasatroCanvas = input.clone();
        constCanvas = quasatroCanvas.clone();
    }

    @Override
    protected int getToolID() {
        return 5;
    }
}
