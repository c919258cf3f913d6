/*
 * Edits the transparency mask of the active layer on a working clone of the application canvas.
 * One-finger drags fill or erase the mask along the stroke, and two-finger gestures move, zoom and
 * rotate the layer. In smooth mode a horizontal drag instead sets a blur radius that the shared
 * filtering task applies to the whole mask. onDown must come before onPan1Fast, because it sets
 * the stroke start point, starts the painter and takes a snapshot of the mask; onUp commits that
 * snapshot to a local history only if the stroke painted something, and that history drives undo
 * and redo. applyFunction copies the clone's images and quads back into the application canvas and
 * records the earlier states so the change can be reverted.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.Pickable;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Magnifier;
import com.calbetra.photoeditor.highqualitity.Utils.QuasatroSeekBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.AlphaMaskState;
import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.History;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.ImageState;
import us.quasatro.canvas.QuadState;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Filters.Smoother;
import us.quasatro.eagle.Filters.Values.SmoothValues;
import us.quasatro.eagle.Image;
import us.quasatro.eagle.LinePainter;

/**
 * RefineFragment, user can edit image mask by adding or removing pixels from the mask. Ideas is to mark some parts of the image as trasparent and visa versa
 */

public class RefineFragment extends ToolFragment implements UIInteraction.OnDownListener, UIInteraction.OnPan1FastListener, Pickable, UIInteraction.OnUpListener, UIInteraction.OnPan2Listener, UIInteraction.OnPointerUpListener, UIInteraction.OnPointerDownListener, UIInteraction.OnPinchListener, UIInteraction.OnRotateListener, CanvasOverlay.Revertible, QuasatroSeekBar.QuasatroSeekBarListener, FilteringTask.BasicFilterListener {
    /**
     * Last touch point of the current stroke, in screen coordinates; each pan segment is drawn
     * from here, so it must be set in onDown before any pan.
     */
    private PointF prevPoint;
    private Magnifier magnifier;
    /**
     * Holds the mask being painted from startDraw until its result is read after each segment.
     */
    private LinePainter linePainter;
    private QuasatroSeekBar radiusSeeker;
    private QuasatroSeekBar strengthSeeker;
    /**
     * Becomes true once a segment is actually painted; onUp commits history only when it is set.
     */
    private boolean hasChanges;
    /**
     * Local mask history that onUndo, onRedo, canUndo and canRedo work against.
     */
    private History refineHistory;
    /**
     * Mask snapshot taken at touch down; it is set to null after commit so the same snapshot is
     * never committed twice.
     */
    private AlphaMaskState lastHistoryState;

    /**
     * Toolbar indices; they must match the order in which getToolbarItems adds items, because
     * selection checks compare against them.
     */
    public static final int ITEM_BRUSH_SIZE = 0;
    public static final int ITEM_BRUSH_STRENGTH = 1;
    public static final int ITEM_FILL = 2;
    public static final int ITEM_ERASE = 3;
    public static final int ITEM_SMOOTH = 4;
    /**
     * Created when the smooth item is selected and given new parameters as the slider moves.
     */
    Smoother smoother;
    private SmoothValues smoothValues;

    /*
    * Get calculated strength to work with
    * */
    private float getStrength() {
        // Scales the strength slider's relative progress by 1.8; for example, a relative progress
        // of 0.5 gives a strength of 0.9.
        return strengthSeeker.getRelativeProgress() * 1.8F;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_refine;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();
        items.add(new RegularToolbarItem(R.mipmap.ic_brush, getString(R.string.Size), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.icn_brush_strenght, getString(R.string.Strength), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.ic_fill, getString(R.string.Fill)));
        items.add(new RegularToolbarItem(R.mipmap.ic_erase, getString(R.string.Erase)));
        items.add(new RegularToolbarItem(R.mipmap.icn_smooth, getString(R.string.Smooth)));
        return items;
    }

    @Override
    protected int getToolbarSelectedItem() {
        // Erase is preselected, so the first stroke removes pixels from the mask.
        return ITEM_ERASE;
    }

    @Override
    protected int getToolID() {
        return 13;
    }

    @Override
    public Drawable getCanvasBackground() {
        return ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        linePainter = new LinePainter();
        refineHistory = new History();
        // The order of the second array sets the popper indices used below: 0 is the toolbar, 1
        // the size bar and 2 the strength bar.
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar, R.id.refine_size_bar, R.id.refine_strength_bar});
        magnifier = view.findViewById(R.id.refine_magnifier);
        radiusSeeker = view.findViewById(R.id.refine_size_bar);
        radiusSeeker.init(canvasOverlay, this);
        strengthSeeker = view.findViewById(R.id.refine_strength_bar);
        strengthSeeker.init(canvasOverlay, this);
        // The gradient preview on the strength bar follows the current brush radius;
        // onSeekerButtonClicked refreshes it after changes.
        strengthSeeker.setGradientRadius(radiusSeeker.getProgress());
    }

    @Override
    protected void initCanvases(Canvas originalCanvas) {
        // Edits go to a clone, so the application canvas is unchanged until applyFunction runs.
        quasatroCanvas = originalCanvas.clone();
    }

    @Override
    protected StateBase applyFunction() {
        // The layer returned by layer() is written back with index -1, then each indexed layer in
        // the loop. Each gets its image and quad state recorded before it is changed, so the
        // combined state holds the values from before the edit.
        Canvas canvas = QuasatroApplication.get().getCanvas();
        CombinedState combinedState = new CombinedState();

        ImageLayer layer = canvas.layer();
        ImageLayer layerFiltered = quasatroCanvas.layer();

        combinedState.append(new ImageState(layer));
        combinedState.append(new QuadState(layer));
        layer.applyQuad(layerFiltered);
        canvas.setLayerImage(-1, layerFiltered.image());

        for (int i = 0; i < quasatroCanvas.layersCount(); i++) {
            layer = canvas.layerAtIndex(i);
            layerFiltered = quasatroCanvas.layerAtIndex(i);
            combinedState.append(new ImageState(layer));
            combinedState.append(new QuadState(layer));
            layer.applyQuad(layerFiltered);
            canvas.setLayerImage(i, layerFiltered.image());
        }
        return combinedState;
    }

    @Override
    public void onUndo() {
        // Both undo and redo are guarded so they are never called at the ends of the history;
        // canUndo and canRedo report the same conditions.
        if (!refineHistory.isEmpty()) {
            refineHistory.undo();
        }
    }

    @Override
    public void onRedo() {
        if (!refineHistory.isTop()) {
            refineHistory.redo();
        }
    }

    @Override
    public boolean canUndo() {
        return !refineHistory.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !refineHistory.isTop();
    }

    @Override
    public void onActiveChanged(int newIndex, int oldIndex) {

    }

    @Override
    public void onDown(PointF point) {
        // Smooth mode does not paint, so no snapshot is taken and no stroke is started.
        if (quasatroToolbar.getSelectedItem() != ITEM_SMOOTH) {
            hasChanges = false;
            prevPoint = point;
            // The snapshot must be taken before startDraw alters the mask, or undo would restore
            // the edited mask.
            lastHistoryState = new AlphaMaskState(quasatroCanvas.activeLayerEx());
            // Only ERASE passes true. Every other non-smooth item, including size and strength,
            // starts a filling stroke. The radius is converted using the layer's scale.
            linePainter.startDraw(quasatroCanvas.activeLayerEx().alphaMask(), ITEM_ERASE == quasatroToolbar.getSelectedItem(), radiusSeeker.getRadius(quasatroCanvas.activeLayerEx().scale()), getStrength());
        }
    }

    @Override
    public void onPan1Fast(PointF delta, PointF cur) {
        ImageLayer activeLayer = quasatroCanvas.activeLayerEx();
        if (quasatroToolbar.getSelectedItem() == ITEM_SMOOTH) {
            // In smooth mode the horizontal drag moves the slider, the new radius is passed to the
            // smoother, and the filter is run again.
            setSliderValue(delta.x);
            smoothValues.setRadius(getSliderValue());
            smoother.setParams(smoothValues);
            filteringTask.toggle();
        } else {
            // A segment is drawn only when both ends lie inside the layer. prevPoint still
            // advances below, so a stroke that leaves and re-enters the layer does not draw a line
            // across the gap.
            if (activeLayer.contains(cur.x, cur.y) && activeLayer.contains(prevPoint.x, prevPoint.y)) {
                // Screen points are mapped into layer coordinates before painting.
                PointF prevPointLayer = activeLayer.pointLocation(prevPoint);
                PointF currPointLayer = activeLayer.pointLocation(cur);
                linePainter.draw(prevPointLayer, currPointLayer);
                // The painted mask is pushed to the layer after every segment so the canvas shows
                // the stroke as it is drawn.
                activeLayer.setAlphaMask(linePainter.result());
                hasChanges = true;
            }
            prevPoint = cur;
            // The magnifier size is twice the size bar's progress.
            magnifier.drawCanvas(quasatroCanvas, cur, radiusSeeker.getProgress() * 2);
        }
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(quasatroCanvas.activeIndex(), delta);
    }

    @Override
    public void onFilteringDone(HashMap<Integer, Image> images) {
        // Results are keyed by the id passed to addFilter, which is -1 here.
        quasatroCanvas.activeLayerEx().setAlphaMask(images.get(-1));
        redraw();
    }

    @Override
    public void onPointerDown(PointF point) {
        magnifier.hide();
    }

    @Override
    public void onPointerUp(PointF point) {
        magnifier.hide();
    }

    @Override
    public void onPinch(float scale, PointF focus) {
        quasatroCanvas.zoom(quasatroCanvas.activeIndex(), scale, scale, focus);
    }

    @Override
    public void onRotate(float angle, PointF focus) {
        quasatroCanvas.rotate(quasatroCanvas.activeIndex(), angle, focus, 0, 0, 1);
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int itemIndex, int lastSelectedIndex) {
        // The slider is reset on every item change; smooth mode then sets it to 50.
        setSliderAbsValue(0);
        if (itemIndex == ITEM_BRUSH_SIZE) {
            popper.show(0, 1, null);
        } else if (ITEM_BRUSH_STRENGTH == itemIndex) {
            popper.show(0, 2, null);
        } else if (ITEM_SMOOTH == itemIndex) {
            setSliderAbsValue(50.0F);
            smoothValues = new SmoothValues();
            smoothValues.setRadius(getSliderValue());
            // The smoother works on the active layer's mask as it is at the moment smooth is
            // selected.
            smoother = new Smoother(quasatroCanvas.activeLayerEx().alphaMask(), null);
            smoother.setParams(smoothValues);
            // The filter is registered under key -1, which is the key onFilteringDone reads.
            filteringTask.addFilter(-1, smoother);
            filteringTask.toggle();
        }
    }

    @Override
    public void onUp(PointF point) {
        super.onUp(point);
        magnifier.hide();
        if (quasatroToolbar.getSelectedItem() != ITEM_SMOOTH) {
            canvasOverlay.invalidate();
            canvasOverlay.setVisibility(View.VISIBLE);
            // The snapshot taken before the stroke is committed only if the stroke painted
            // something, so taps and strokes drawn fully outside the layer leave no undo step.
            if (hasChanges && lastHistoryState != null) {
                refineHistory.commit(lastHistoryState);
                lastHistoryState = null;
            }
        }
    }

    @Override
    public void onSeekerButtonClicked(boolean inProgress) {
        // Closing a seeker updates the strength gradient to the new radius and shows the toolbar
        // again at popper index 0.
        strengthSeeker.setGradientRadius(radiusSeeker.getProgress());
        popper.show(0, 0, null);
    }
}
