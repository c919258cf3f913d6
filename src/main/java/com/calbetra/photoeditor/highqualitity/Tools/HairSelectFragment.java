/*
 * Lets the user paint a hair mask on a drawable layer while a hair engine, built from that layer's
 * image, runs in the background. A touch down snapshots the mask and starts a stroke, one-finger
 * pans extend it inside the layer, and lifting the finger commits the snapshot so undo and redo
 * can restore it. Two-finger pans and pinches move and zoom the canvas. The menu action hands the
 * mask to the engine and tracks its progress, and when tracking finishes the engine handle is
 * passed on to the correction screen.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.Overlays.ProgressOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Magnifier;
import com.calbetra.photoeditor.highqualitity.Utils.QuasatroSeekBar;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.DrawableMaskState;
import us.quasatro.canvas.History;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.HairEngine;

public class HairSelectFragment extends ToolFragment implements CanvasOverlay.Revertible,
        UIInteraction.OnPan1FastListener, UIInteraction.OnDownListener, UIInteraction.OnPinchListener,
        UIInteraction.OnPan2Listener, ProgressOverlay.ProgressProvider {
    private Magnifier magnifier;
    private QuasatroSeekBar bottomSeekBar;
    private DrawableLayer activeLayer;
    private HairEngine hairEngine;
    private PointF prevPoint;
    private LinePainter linePainter;
    /**
     * Set only when a pan segment was actually painted, so taps or strokes entirely outside the
     * layer add no history entry.
     */
    private boolean hasChanges;
    private History hairHistory;
    /**
     * Mask as it was at touch down; committed to history on lift only if the stroke changed
     * something, then set to null.
     */
    private DrawableMaskState lastHistoryState;

    /**
     * Forward is offered only once the engine reports 100 and the arguments carry the forward
     * flag, which onUp clears after any touch.
     */
    private boolean canGoForward(){
        return hairEngine !=null && 100 == hairEngine.progress() &&
                argumentsBundle.getBoolean("key_hair_forward", false);
    }

    private void goForward() {
        if (communicator != null) {
            Bundle bundle = new Bundle();
            // The engine is passed to the next screen as its native handle, so both screens work
            // on the same engine.
            bundle.putLong("key_hair_engine", hairEngine.getHandle());
            communicator.createTransition(EditorFragment.newInstance(HairCorrectFragment.class),
                    TransitionMode.ADD, bundle);
        }
    }

    @Override
    public boolean canRedo() {
        // Redo either replays a newer history entry or, at the top of history, moves forward to
        // the correction screen.
        return !hairHistory.isTop() || canGoForward();
    }

    @Override
    public boolean canUndo() {
        return !hairHistory.isEmpty();
    }

    @Override
    public Drawable getCanvasBackground() {
        return ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_refine_hair_select;
    }

    @Override
    public int getProgress() {
        return hairEngine.progress();
    }

    @Override
    protected int getToolID() {
        return 15;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        return null;
    }

    @Override
    protected void initCanvases(Canvas subCanvas) {
        quasatroCanvas = Validator.getCutCanvas(subCanvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the engine thread started in onViewCreated so it does not outlive the screen.
        hairEngine.interrupt();
    }

    @Override
    public void onDown(PointF point) {
        prevPoint = point;
        // The snapshot is taken before drawing starts, so the history entry holds the mask from
        // before this stroke.
        lastHistoryState = new DrawableMaskState(activeLayer);
        hasChanges = false;
        // The brush radius comes from the seek bar, converted to layer units through the layer's
        // scale.
        linePainter.startDraw(activeLayer.drawableMask(), false,
                bottomSeekBar.getRadius(activeLayer.scale()), 0);
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        fragmentOverlay.cancelProgressTracker();
    }

    @Override
    public void onPan1Fast(PointF delta, PointF current) {
        // A segment is painted only when both ends fall inside the layer, yet prevPoint still
        // advances below, so the next segment starts from the real finger position.
        if (activeLayer.contains(current.x, current.y) &&
                activeLayer.contains(prevPoint.x, prevPoint.y)) {
            PointF prevPointLayer = activeLayer.pointLocation(prevPoint);
            PointF currPointLayer = activeLayer.pointLocation(current);
            linePainter.draw(prevPointLayer, currPointLayer);
            activeLayer.setDrawableMask(linePainter.result());

            hasChanges = true;
        }
        prevPoint = current;
        // The magnifier size is twice the seek bar progress, for example 40 for progress 20, and
        // it shows the mask in standard mode rather than hair mode.
        magnifier.drawLayer(quasatroCanvas, activeLayer.drawableMask(), LayerDisplayMode.standard,
                current, bottomSeekBar.getProgress() * 2);
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(-1, delta);
    }

    @Override
    public void onPinch(float scale, PointF pinchPoint) {
        quasatroCanvas.zoom(-1, scale, scale, pinchPoint);
    }

    @Override
    public void onProgressTrackFinished() {
        goForward();
    }

    @Override
    public void onRedo() {
        if (!hairHistory.isTop()) {
            hairHistory.redo();
            redraw();
        } else if (canGoForward()) {
            goForward();
        }
    }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int prevPosition) {
        super.onToolbarItemSelected(item, position, prevPosition);
    }

    @Override
    public void onToolbarMenuClicked(MenuItem item) {
        // An empty history means nothing has been painted yet, so the user is asked to outline the
        // contour first.
        if (!hairHistory.isEmpty()) {
            // The next item is disabled before processing starts, so the action cannot be started
            // again while the engine works.
            topToolbar.enableMenuItem(R.id.tool_next, false);
            if (hairEngine.isAlive()) {
                // The engine receives the painted mask, the canvas overlay is hidden, and this
                // fragment reports progress until onProgressTrackFinished moves forward.
                hairEngine.applyMask(activeLayer.drawableMask());
                canvasOverlay.setVisibility(View.INVISIBLE);
                fragmentOverlay.startProgressTracker(ProgressOverlay.ProgressLoaderType.LINEAR, this);
            } else {
                // With the engine no longer running, the screen simply pops off.
                if (communicator != null)
                    communicator.createTransition(null, TransitionMode.POP_OFF, null);
            }
        } else {
            communicator.showMessage(getString(R.string.please_outline_contour));
        }
    }

    @Override
    public void onUndo() {
        if (!hairHistory.isEmpty()) {
            hairHistory.undo();
            redraw();
        }
    }

    @Override
    public void onUp(PointF point) {
        super.onUp(point);
        //commit history if changes
        if (hasChanges && lastHistoryState != null) {
            hairHistory.commit(lastHistoryState);
            lastHistoryState = null;
        }
        magnifier.hide();
        // Any touch clears the forward flag, so redo cannot jump forward after the user has drawn.
        if (argumentsBundle != null)
            argumentsBundle.putBoolean("key_hair_forward", false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        magnifier = view.findViewById(R.id.hair_magnifier);
        bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
        bottomSeekBar.init(canvasOverlay, null);
        // The layer must exist before the engine, which is built from its image; the painter and
        // history must exist before any touch callback runs.
        activeLayer = quasatroCanvas.initDrawableLayer();
        hairEngine = new HairEngine(activeLayer.image());
        hairEngine.start();
        linePainter = new LinePainter();
        hairHistory = new History();
        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.bottom_seekbar});
    }

    @Override
    public void redraw() {
        if (communicator != null)
            communicator.drawLayer(activeLayer, activeLayer.drawableMask(), LayerDisplayMode.hair);
    }
}
