/*
 * Implements the cut-correction step. The user refines an existing cutout mask with brush or erase
 * strokes, and an InteractiveCutEngine holds the mask and its undo history. On touch down,
 * LinePainter starts a stroke. Each fast pan segment is painted at once for display and also
 * recorded in the engine. On touch up, the engine either reprocesses the stroke in the background
 * while a progress tracker polls getProgress, or commits it directly. onCommitDone then copies the
 * engine mask back into the layer and the ImageExtractor. applyFunction finally extracts the cut
 * images into cutout state on the application canvas.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.Base.TransitionMode;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.Overlays.ProgressOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.RegularToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Magnifier;
import com.calbetra.photoeditor.highqualitity.Utils.QuasatroSeekBar;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.CutEngine;
import us.quasatro.oculus.ImageExtractor;
import us.quasatro.oculus.InteractiveCutEngine;

public class CutCorrectFragment extends ToolFragment
    implements CanvasOverlay.Revertible,
    QuasatroToolbar.QuasatroToolbarToggleListener,
    InteractiveCutEngine.CommitListener,
    ProgressOverlay.ProgressProvider,
    UIInteraction.OnDownListener, UIInteraction.OnUpListener, UIInteraction.OnNotDownListener,
    UIInteraction.OnPan1FastListener, UIInteraction.OnPan2Listener, UIInteraction.OnPinchListener {
    /**
     * Layer being edited; its drawable mask is replaced after every stroke segment and every
     * engine commit, undo or redo.
     */
    private DrawableLayer activeLayer;

    /**
     * Chooses how redraw renders the layer: standard, cut_preview or cut_preview_alpha.
     */
    private LayerDisplayMode layerDisplayMode;

    private InteractiveCutEngine interactiveCutEngine;
    private CutEngine cutEngine;
    private ImageExtractor imageExtractor;

    private Magnifier magnifier;
    private QuasatroSeekBar bottomSeekBar;
    private LinePainter linePainter;

    /**
     * Previous touch point in screen coordinates, so each pan event can draw the segment from it
     * to the new point.
     */
    private PointF prevPoint;

    private SwitchCompat manualSw;

    @Override
    protected int getLayout() {
        return R.layout.fragment_tool_cut_correct;
    }

    @Override
    protected int getToolID() {
        return 0;
    }

    @Override
    protected List<QuasatroToolbarItem> getToolbarItems(Context context) {
        List<QuasatroToolbarItem> items = new ArrayList<>();

        // Item order matters: eraseMode tests index 2 and onToolbarItemSelected tests index 0, so
        // inserting or reordering items shifts those checks.
        items.add(new RegularToolbarItem(R.mipmap.ic_brush, context.getString(R.string.Brush), QuasatroToolbar.MODE_INDIFFERENT, 0));
        items.add(new RegularToolbarItem(R.mipmap.ic_fill, context.getString(R.string.Fill)));
        items.add(new RegularToolbarItem(R.mipmap.ic_erase, context.getString(R.string.Erase)));
        items.add(new RegularToolbarItem(R.mipmap.ic_preview, context.getString(R.string.Preview), QuasatroToolbar.MODE_TOGGLEABLE, 0));

        return items;
    }

    @Override
    protected void initCanvases(Canvas canvas) {
        quasatroCanvas = Validator.getCutCanvas(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
    }

    @Override
    protected int getToolbarSelectedItem() {
        return 2; // Erase
    }

    @Override
    public Drawable getCanvasBackground() {
        // Both preview modes show the chessboard so transparent cut areas are visible; every other
        // mode gets plain black.
        if (LayerDisplayMode.cut_preview == layerDisplayMode || LayerDisplayMode.cut_preview_alpha == layerDisplayMode) {
            return ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
        }

        return new ColorDrawable(Color.BLACK);
    }

    private boolean automaticMode() {
        // Checked means automatic, matching the Automatic/Manual message shown by the switch
        // listener.
        return manualSw.isChecked();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            magnifier = view.findViewById(R.id.cut_magnifier);
            bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
            bottomSeekBar.init(canvasOverlay, new QuasatroSeekBar.QuasatroSeekBarListener() {
                @Override
                public void onSeekerButtonClicked(boolean top) {
                    popper.show(0, 0, null);
                }
            });

            quasatroToolbar.setToggleListener(this);

            manualSw = view.findViewById(R.id.auto_manual);
            manualSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    communicator.showMessage(isChecked ? getString(R.string.Automatic) : getString(R.string.Manual));
                }
            });

            activeLayer = quasatroCanvas.initDrawableLayer();

            // A layer that is already a cutout builds its engine from the image alone. Otherwise
            // the engine comes from the handle stored under key_cut_engine, which
            // CutSelectFragment.goForward puts into the arguments; without that key the default 0L
            // is passed.
            cutEngine = activeLayer.isCutout() ? new CutEngine(activeLayer.image(), true) : new CutEngine(argumentsBundle.getLong("key_cut_engine", 0L), activeLayer.image());

            interactiveCutEngine = new InteractiveCutEngine(cutEngine);
            // The commit listener is registered before start so that onCommitDone receives the
            // first commit.
            interactiveCutEngine.setCommitListener(this);
            interactiveCutEngine.start();

            // The layer starts out showing the engine's current mask.
            activeLayer.setDrawableMask(interactiveCutEngine.getMask());

            layerDisplayMode = LayerDisplayMode.standard;

            linePainter = new LinePainter();
            // The extractor needs the engine, so it is created only after the engine exists; undo,
            // redo and commit keep its mask in step.
            imageExtractor = new ImageExtractor(activeLayer.image(), interactiveCutEngine);

            popper.initViews(new int[]{R.id.top_toolbar}, new int[]{R.id.quasatro_toolbar, R.id.bottom_seekbar});
        }

    @Override
    public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int prevPosition) {
        switch (position) {
            case 0:
                // Only the Brush item (position 0) reacts to selection; Fill and Erase just change
                // the selection that eraseMode reads.
                popper.show(0, 1, null);
                break;
        }
    }

    @Override
    public void onToolbarItemToggled(QuasatroToolbarItem item, boolean toggled) {
        // Preview is matched by its display name, not its position. Toggling it off always returns
        // to standard, even from cut_preview_alpha.
        if (item.getName().equals(getResources().getString(R.string.Preview))) {
            communicator.setCanvasBackground(toggled ? ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1) : new ColorDrawable(Color.BLACK));
            layerDisplayMode = toggled ? LayerDisplayMode.cut_preview : LayerDisplayMode.standard;
            redraw();
        }
    }

    @Override
    public void onUndo() {
        if (!interactiveCutEngine.isEmpty()) {
            interactiveCutEngine.undo();
            activeLayer.setDrawableMask(interactiveCutEngine.getMask());
            imageExtractor.updateMask(interactiveCutEngine);

            redraw();
        } else {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key_cut_forward", true);
            communicator.createTransition(null, TransitionMode.POP, bundle);
        }
    }

    @Override
    public void onRedo() {
        if (!interactiveCutEngine.isTop()) {
            interactiveCutEngine.redo();
            activeLayer.setDrawableMask(interactiveCutEngine.getMask());
            imageExtractor.updateMask(interactiveCutEngine);

            redraw();
        }
    }

    @Override
    public boolean canUndo() {
        // Undo stays enabled on an empty engine history while more than one fragment is on the
        // back stack, because onUndo then pops back.
        return !interactiveCutEngine.isEmpty() || (communicator != null && communicator.getBackStackSize() > 1);
    }

    @Override
    public boolean canRedo() {
        return interactiveCutEngine != null && !interactiveCutEngine.isTop();
    }

    @Override
    public void onDown(PointF point) {
        prevPoint = point;
        // The brush radius is scaled by the layer scale, and the erase flag comes from the toolbar
        // selection at touch down.
        linePainter.startDraw(activeLayer.drawableMask(), eraseMode(), bottomSeekBar.getRadius(activeLayer.scale()), 0.0f);
    }

    @Override
    public void onUp(PointF point) {
        if (interactiveCutEngine.hasChanges()) {
            if (automaticMode()) {
                disableUserInteraction(true, ProgressOverlay.ProgressLoaderType.LINEAR);
                cutEngine.resetProgress();
                // With more than one back stack entry the CAT loader is used, otherwise LINEAR.
                ProgressOverlay.ProgressLoaderType loaderType = communicator.getBackStackSize() > 1 ? ProgressOverlay.ProgressLoaderType.CAT : ProgressOverlay.ProgressLoaderType.LINEAR;
                fragmentOverlay.startProgressTracker(loaderType, this);// redraw to be made after the processing is done

                interactiveCutEngine.processCurrent(eraseMode());
            } else {
                // Manual mode commits the stroke as it was drawn, with no background processing.
                interactiveCutEngine.commit();
            }
        }

        // Recorded on every touch up, even when the stroke changed nothing.
        StatisticsManager.addCutCorrectEvent(eraseMode(), automaticMode(), layerDisplayMode == LayerDisplayMode.cut_preview);
    }

    @Override
    public void onPan1Fast(PointF delta, PointF point) {
        // A segment is drawn only if both ends are inside the layer. After the finger leaves and
        // re-enters, the first segment back inside is skipped, so the gap is not bridged.
        if (activeLayer.contains(point.x, point.y) && activeLayer.contains(prevPoint.x, prevPoint.y)) {
            PointF currPoint = activeLayer.pointLocation(prevPoint);
            PointF nextPoint = activeLayer.pointLocation(point);

            linePainter.draw(currPoint, nextPoint);
            activeLayer.setDrawableMask(linePainter.result());

            // The width is the brush diameter, for example radius 12 gives width 24. The last
            // argument is 1 for a brush stroke and 0 for erase.
            interactiveCutEngine.addLine(currPoint, nextPoint, (int)(2.0 * bottomSeekBar.getRadius(activeLayer.scale())), !eraseMode() ? 1 : 0);
        }

        prevPoint = point;
        // The magnifier always shows the mask in standard mode at the touch point, with size twice
        // the seek bar progress.
        magnifier.drawLayer(quasatroCanvas, activeLayer.drawableMask(), LayerDisplayMode.standard, point, 2 * bottomSeekBar.getProgress());
    }

    @Override
    public void onNotDown(PointF point) {
        magnifier.hide();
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
    public void onCommitDone() {
        // The engine mask is the source of truth after a commit, so it overwrites the live painted
        // mask on the layer and refreshes the extractor.
        activeLayer.setDrawableMask(interactiveCutEngine.getMask());
        imageExtractor.updateMask(interactiveCutEngine);
        // Asks the canvas overlay to refresh its revertible state now that the engine history has
        // changed.
        canvasOverlay.updateRevertible();
        redraw();
    }

    @Override
    public void redraw() {
        if (communicator != null) {
            communicator.drawLayer(activeLayer, activeLayer.drawableMask(), layerDisplayMode);
        }
    }

    private boolean eraseMode() {
        // Index 2 is the Erase item, which is also the initial selection.
        return quasatroToolbar.getSelectedItem() == 2;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops progress polling and marks the engine finished once the fragment leaves.
        fragmentOverlay.cancelProgressTracker();
        interactiveCutEngine.setFinished();
    }

    @Override
    protected StateBase applyFunction() {
        // Images are extracted before initCutouts, which is given the extractor.
        imageExtractor.extractImages();

        return QuasatroApplication.get().getCanvas().initCutouts(imageExtractor);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        canvasOverlay.updateRevertible();
    }

    @Override
    public int getProgress() {
        // Polled by the progress tracker that onUp starts in automatic mode.
        return cutEngine.progress();
    }

    @Override
    public void onProgressTrackFinished() {

    }

    @Override
    public void onTap1(PointF point) {
        // In preview, each tap flips between cut_preview and cut_preview_alpha. In standard mode
        // the mode stays as it is, but redraw still runs.
        if (LayerDisplayMode.cut_preview == layerDisplayMode) {
            layerDisplayMode = LayerDisplayMode.cut_preview_alpha;
        } else if (LayerDisplayMode.cut_preview_alpha == layerDisplayMode) {
            layerDisplayMode = LayerDisplayMode.cut_preview;
        }

        redraw();
    }
}
