/*
 * Implements the first cut step, where the user outlines a contour by painting on the layer mask.
 * Every stroke is one entry in a History. A DrawableMaskState snapshot is taken on touch down and
 * committed on touch up only if the pan actually drew. After each touch up, undo or redo, the mask
 * is sent to a CutEngine started in onViewCreated. The Next menu item runs a progress tracker, and
 * when it finishes goForward adds CutCorrectFragment with the engine handle. Redo at the top of
 * the history can also go forward once the engine is complete.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.Overlays.ProgressOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Magnifier;
import com.calbetra.photoeditor.highqualitity.Utils.QuasatroSeekBar;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.DrawableMaskState;
import us.quasatro.canvas.History;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.CutEngine;

public class CutSelectFragment extends ToolFragment
    implements CanvasOverlay.Revertible,
    ProgressOverlay.ProgressProvider,
    UIInteraction.OnDownListener, UIInteraction.OnUpListener,
    UIInteraction.OnPan1FastListener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener {
    private DrawableLayer activeLayer;

    private Magnifier magnifier;
    private QuasatroSeekBar bottomSeekBar;
    private LinePainter linePainter;

    private PointF prevPoint;
    /**
     * Mask snapshot from the start of the current stroke, committed to cutHistory only when the
     * stroke drew something.
     */
    private DrawableMaskState lastHistoryState;
    private History cutHistory;
    /**
     * Set by onPan1Fast when a segment is drawn, and reset on each touch down.
     */
    private boolean hasChanges;

    private CutEngine cutEngine;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_cut_select;
    }

    @Override
    protected int getToolID() {
        return 0;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        // This tool has no bottom toolbar items.
        return null;
    }

    @Override
    public Drawable getCanvasBackground() {
        return new ColorDrawable(Color.BLACK);
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.getCutCanvas(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
    }

    @Override
    public void onViewCreated( final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        magnifier = view.findViewById(R.id.cut_magnifier);

        bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
        bottomSeekBar.init(canvasOverlay, null);

        activeLayer = quasatroCanvas.initDrawableLayer();
        // The false flag sets this engine apart from the cutout path in CutCorrectFragment, which
        // passes true.
        cutEngine = new CutEngine(activeLayer.image(), false);
        cutEngine.start();

        linePainter = new LinePainter();
        cutHistory = new History();

        popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.bottom_seekbar});
    }

    @Override
    public void onToolbarMenuClicked(MenuItem menuItem) {
        if (R.id.tool_next == menuItem.getItemId()) {
            // With an empty history nothing has been outlined, so the user is prompted instead of
            // starting processing.
            if (!cutHistory.isEmpty()) {
                topToolbar.enableMenuItem(R.id.tool_next, false);
                canvasOverlay.setVisibility(View.INVISIBLE);
                // The Next item stays disabled until a later applyMaskToEngine enables it.
                // onProgressTrackFinished moves forward once the tracker finishes.
                fragmentOverlay.startProgressTracker(ProgressOverlay.ProgressLoaderType.LINEAR, this);
            } else {
                communicator.showMessage(getString(R.string.please_outline_contour));
            }
        }
    }

    @Override
    public void onUndo() {
        if (!cutHistory.isEmpty()) {
            cutHistory.undo();
            // The mask left on the layer after undo or redo is resent, so the engine follows the
            // history.
            applyMaskToEngine();
            redraw();
        }
    }

    @Override
    public void onRedo() {
        if (!cutHistory.isTop()) {
            cutHistory.redo();
            applyMaskToEngine();
            redraw();
        } else if (canGoForward()) {
            StatisticsManager.addCutSelectParamEvent(cutEngine.contourClosed());
            goForward();
        }
    }

    @Override
    public boolean canUndo() {
        return !cutHistory.isEmpty();
    }

    @Override
    public boolean canRedo() {
        return !cutHistory.isTop() || canGoForward();
    }

    @Override
    public void onDown(PointF point) {
        prevPoint = point;
        lastHistoryState = new DrawableMaskState(activeLayer);
        hasChanges = false;
        // The false flag means strokes here always paint and never erase.
        linePainter.startDraw(activeLayer.drawableMask(), false, bottomSeekBar.getRadius(activeLayer.scale()), 0.0f);
    }

    @Override
    public void onUp(PointF point) {
        super.onUp(point);

        if (hasChanges && lastHistoryState != null) {
            // The snapshot is committed once and then cleared, so a touch up without a prior touch
            // down cannot commit a stale state.
            cutHistory.commit(lastHistoryState);
            lastHistoryState = null;
        }

        magnifier.hide();
        applyMaskToEngine();

        if (null != argumentsBundle) {
            // Any new stroke clears the forward flag, so redo can no longer jump to correction
            // until the flag is set again.
            argumentsBundle.putBoolean("key_cut_forward", false);
        }
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        // A segment is drawn only when both touch points are inside the layer, as in
        // CutCorrectFragment.
        if (activeLayer.contains(point.x, point.y) && activeLayer.contains(prevPoint.x, prevPoint.y)) {
            PointF currPoint = activeLayer.pointLocation(prevPoint);
            PointF nextPoint = activeLayer.pointLocation(point);

            linePainter.draw(currPoint, nextPoint);
            activeLayer.setDrawableMask(linePainter.result());

            hasChanges = true;
        }

        prevPoint = point;
        magnifier.drawLayer(quasatroCanvas, activeLayer.drawableMask(), LayerDisplayMode.standard, point, 2 * bottomSeekBar.getProgress());
    }

    @Override
    public void onPan2(PointF delta) {
        quasatroCanvas.move(-1, delta);
    }

    @Override
    public void onPinch(float scale, PointF pinchCenter) {
        quasatroCanvas.zoom(-1, scale, scale, pinchCenter);
    }

    @Override
    public void redraw() {
        if (communicator != null) {
            communicator.drawLayer(activeLayer, activeLayer.drawableMask(), LayerDisplayMode.standard);
        }
    }

    private void applyMaskToEngine() {
        // If the engine is no longer alive, the mask is not sent and this fragment is popped off
        // instead.
        if (cutEngine.isAlive()) {
            cutEngine.applyMask(activeLayer.drawableMask());
            topToolbar.enableMenuItem(R.id.tool_next, true);
        } else {
            if (communicator != null) {
                communicator.createTransition(null, TransitionMode.POP_OFF, null);
            }
        }
    }

    private boolean canGoForward() {
        // Requires progress of exactly 100 and the forward flag.
        if (null != cutEngine && 100 == cutEngine.progress() && argumentsBundle.getBoolean("key_cut_forward", false)) {
            return true;
        }

        return false;
    }

    private void goForward() {
        if (communicator != null) {
            Bundle args = new Bundle();
            // The engine is handed over by its handle, so CutCorrectFragment builds its engine
            // from this same instance.
            args.putLong("key_cut_engine", cutEngine.getHandle());
            communicator.createTransition(
                EditorFragment.newInstance(CutCorrectFragment.class),
                TransitionMode.ADD,
                args);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The engine is marked finished only on destroy, while CutCorrectFragment may still be
        // working from its handle.
        cutEngine.setFinished();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();

        // Stops polling progress when paused, so goForward is not triggered from the background.
        fragmentOverlay.cancelProgressTracker();
    }

    @Override
    public int getProgress() {
        return cutEngine.progress();
    }

    @Override
    public void onProgressTrackFinished() {
        goForward();
    }
}
