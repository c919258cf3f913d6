/*
 * Lets the user paint a hair mask over the cut-out active layer and has a HairEngine refine the
 * result. Strokes are drawn with a LinePainter between successive touch points into the drawable
 * layer's mask. Each finished stroke, undo or redo sends that mask to the engine, and a progress
 * overlay tracks the engine until it finishes and the view is redrawn. A local History keeps mask
 * snapshots; once it is empty, undo pops back to the previous screen. applyFunction writes the
 * engine's result into the application's active layer.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.DrawableLayer;
import us.quasatro.canvas.DrawableMaskState;
import us.quasatro.canvas.History;
import us.quasatro.canvas.ImageState;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.LinePainter;
import us.quasatro.oculus.HairEngine;

public class HairCorrectFragment extends ToolFragment implements CanvasOverlay.Revertible, UIInteraction.OnPan1FastListener, UIInteraction.OnDownListener, UIInteraction.OnNotDownListener, UIInteraction.OnPinchListener, UIInteraction.OnUpListener, UIInteraction.OnPan2Listener, QuasatroToolbar.QuasatroToolbarToggleListener, ProgressOverlay.ProgressProvider
{
	/**
	 * The seek bar's radius sets the brush size, and its progress sets the magnifier size.
	 */
	private QuasatroSeekBar bottomSeekBar;
	private HairEngine hairEngine;
	private LinePainter linePainter;
	private Magnifier magnifier;
	/**
	 * Created by initDrawableLayer in onViewCreated; every stroke is painted into its mask.
	 */
	private DrawableLayer activeLayer;
	/**
	 * Mask snapshot taken at touch down and committed to hairHistory only if the stroke painted
	 * something.
	 */
	private DrawableMaskState lastHistoryState;
	private History hairHistory;
	/**
	 * Last touch point in view coordinates; each pan segment starts here.
	 */
	private PointF prevPoint;
	/**
	 * hair normally, or cut_preview while Preview is toggled on.
	 */
	private LayerDisplayMode layerDisplayMode;
	private boolean hasChanges;
	private SwitchCompat colorReconstructionSw;

	private void applyMaskToEngine()
	{
		// Called at the end of every stroke and on undo and redo, so the engine reruns on the mask
		// shown.
		hairEngine.applyMask(activeLayer.drawableMask());

		// Posted 200 ms later on the calling thread's looper; the overlay is hidden and the
		// tracker gets this fragment as its ProgressProvider, which reports hairEngine.progress().
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				canvasOverlay.setVisibility(View.INVISIBLE);
				fragmentOverlay.startProgressTracker(ProgressOverlay.ProgressLoaderType.CAT, HairCorrectFragment.this);
			}
		}, 200);
	}

	/**
	 * Writes the engine's result to the active layer; the switch on (color reconstruction) takes
	 * result 1, off result 0. The layer's image state is taken before the write.
	 */
	@Override
	protected StateBase applyFunction()
	{
		Canvas canvas = QuasatroApplication.get().getCanvas();
		StateBase state = new ImageState(canvas.activeLayerEx());
		canvas.setLayerImage(canvas.activeIndex(), hairEngine.result(colorReconstructionSw.isChecked() ? 1 : 0));
		return state;
	}

	@Override
	public boolean canRedo()
	{
		// Redo is possible while the local history is not at its top.
		return !hairHistory.isTop();
	}

	@Override
	public boolean canUndo()
	{
		// Undo stays enabled with an empty history when the back stack holds more than one entry,
		// because onUndo then pops back.
		return !hairHistory.isEmpty() || (communicator != null && communicator.getBackStackSize() > 1);
	}

	@Override
	public Drawable getCanvasBackground()
	{
		return ContextCompat.getDrawable(QuasatroApplication.get(), R.drawable.chessboard1);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_tool_refine_hair_correct;
	}

	@Override
	public int getProgress()
	{
		return hairEngine.progress();
	}

	@Override
	protected int getToolID()
	{
		return 15;
	}

	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context context)
	{
		List<QuasatroToolbarItem> list = new ArrayList<QuasatroToolbarItem>();
		list.add(new RegularToolbarItem(R.mipmap.ic_brush, context.getString(R.string.Brush), QuasatroToolbar.MODE_INDIFFERENT, 0));
		list.add(new RegularToolbarItem(R.mipmap.ic_preview, context.getString(R.string.Preview), QuasatroToolbar.MODE_TOGGLEABLE, 0));
		return list;
	}

	@Override
	protected void initCanvases(Canvas canvas)
	{
		// Works on a cut canvas with CANVAS_SCALE_NONE, so the engine and mask see the full-size
		// image.
		quasatroCanvas = Validator.getCutCanvas(canvas, Validator.CanvasScale.CANVAS_SCALE_NONE);
	}

	@Override
	public void onDown(PointF location)
	{
		prevPoint = location;
		// Snapshot of the mask before the stroke, so undo returns to it.
		lastHistoryState = new DrawableMaskState(activeLayer);
		hasChanges = false;
		// The brush radius comes from the seek bar for the layer's current scale.
		linePainter.startDraw(activeLayer.drawableMask(), false, bottomSeekBar.getRadius(activeLayer.scale()), 0);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the engine's work when the fragment is destroyed.
		hairEngine.interrupt();
	}

	@Override
	public void onFragmentResume()
	{
		super.onFragmentResume();
		// Refreshes the overlay's undo and redo state on resume.
		canvasOverlay.updateRevertible();
	}

	@Override
	public void onNotDown(PointF point)
	{
		magnifier.hide();
	}

	@Override
	public void onPan1Fast(PointF delta, PointF location)
	{
		// A segment is painted only when both ends lie on the layer; prevPoint still moves, so
		// painting resumes from the next point inside.
		if(activeLayer.contains(location.x, location.y) && activeLayer.contains(prevPoint.x, prevPoint.y))
		{
			PointF prevPointLayer = activeLayer.pointLocation(prevPoint);
			PointF currPointLayer = activeLayer.pointLocation(location);
			linePainter.draw(prevPointLayer, currPointLayer);
			activeLayer.setDrawableMask(linePainter.result());
			hasChanges = true;
		}

		prevPoint = location;
		// The magnifier size is twice the seek bar progress; for example, 30 gives 60.
		magnifier.drawLayer(quasatroCanvas, activeLayer.drawableMask(), LayerDisplayMode.standard, location, bottomSeekBar.getProgress() * 2);
	}

	@Override
	public void onPan2(PointF delta)
	{
		quasatroCanvas.move(-1, delta);
	}

	@Override
	public void onPinch(float scale, PointF focus)
	{
		quasatroCanvas.zoom(-1, scale, scale, focus);
	}

	@Override
	public void onProgressTrackFinished()
	{
		// Undoes what applyMaskToEngine did: the canvas overlay is shown again and the tracker
		// removed before redrawing.
		canvasOverlay.setVisibility(View.VISIBLE);

		fragmentOverlay.cancelProgressTracker();

		redraw();
	}

	@Override
	public void onRedo()
	{
		if(!hairHistory.isTop())
		{
			// The restored mask is sent to the engine again so its result matches the mask on
			// screen.
			hairHistory.redo();
			applyMaskToEngine();
			redraw();
		}
	}

	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition)
	{
		if(position == 0)
		{
			popper.show(0, 1, null);
		}
	}

	@Override
	public void onToolbarItemToggled(QuasatroToolbarItem item, boolean toggled)
	{
		// The item is matched by its displayed name against the Preview string.
		if(item.getName().equals(getResources().getString(R.string.Preview)))
		{
			layerDisplayMode = toggled ? LayerDisplayMode.cut_preview : LayerDisplayMode.hair;
			redraw();
		}
	}

	@Override
	public void onUndo()
	{
		if(!hairHistory.isEmpty())
		{
			hairHistory.undo();
			applyMaskToEngine();
			redraw();
		}
		else
		{
			// With an empty history, undo leaves the tool, popping back with key_hair_forward set
			// to true in the bundle.
			Bundle bundle = new Bundle();
			bundle.putBoolean("key_hair_forward", true);
			communicator.createTransition(null, TransitionMode.POP, bundle);
		}
	}

	@Override
	public void onUp(PointF point)
	{
		// Only strokes that painted a segment are committed, but the engine reruns on every touch
		// up.
		if(hasChanges && lastHistoryState != null)
		{
			hairHistory.commit(lastHistoryState);
			lastHistoryState = null;
		}
		applyMaskToEngine();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		magnifier = view.findViewById(R.id.hair_magnifier);
		bottomSeekBar = view.findViewById(R.id.bottom_seekbar);
		bottomSeekBar.init(canvasOverlay, new QuasatroSeekBar.QuasatroSeekBarListener()
		{
			@Override
			public void onSeekerButtonClicked(boolean visible)
			{
				popper.show(0, 0, null);
			}
		});

		quasatroToolbar.setToggleListener(this);

		colorReconstructionSw = view.findViewById(R.id.on_off);
		colorReconstructionSw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				communicator.showMessage(isChecked ? getString(R.string.color_reconstruction_on) : getString(R.string.color_reconstruction_off));
			}
		});

		// Handle of an engine passed in the arguments; 0 if the key is absent.
		long engineHandle = argumentsBundle.getLong("key_hair_engine", 0L);
		hairEngine = new HairEngine(engineHandle, quasatroCanvas.activeImage());
		hairEngine.start();

		// The drawable layer is made on the same canvas whose active image the engine received.
		activeLayer = quasatroCanvas.initDrawableLayer();
		layerDisplayMode = LayerDisplayMode.hair;

		linePainter = new LinePainter();

		// The history starts empty, so undo before any stroke pops back.
		hairHistory = new History();

		popper.initViews(new int[] { R.id.top_toolbar }, new int[] { R.id.quasatro_toolbar, R.id.bottom_seekbar });
	}

	@Override
	public void redraw()
	{
		if(communicator != null)
		{
			// Draws the active layer with its mask in the current display mode; skipped while
			// communicator is null.
			communicator.drawLayer(activeLayer, activeLayer.drawableMask(), layerDisplayMode);
		}
	}
}
