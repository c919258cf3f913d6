/*
 * Applies grayscale to the base layer only: toolbar item 1 uses a plain Gray, and items 2 and up
 * use a MaskGray whose mask is a distance transform of the canvas mask with a preset index.
 * initGrayFilter prepares both filters once on the untouched copy. Selecting an item picks the
 * active filter, resets its magnitude to half and runs it on the shared filtering task. Horizontal
 * drags then change the magnitude and run it again. onFilteringDone writes the result into the
 * base layer, and applyFunction rebuilds the same filter on the application's full canvas from the
 * slider.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.CanvasFilterTask;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.FilteringToolbarItem;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.Renderer;
import us.quasatro.canvas.StateBase;
import us.quasatro.eagle.Filters.BasicFilter;
import us.quasatro.eagle.Filters.DistanceTransform;
import us.quasatro.eagle.Filters.Gray;
import us.quasatro.eagle.Filters.MaskGray;
import us.quasatro.eagle.Filters.Values.GrayValues;
import us.quasatro.eagle.Image;

public class GrayFragment extends ToolFragment implements UIInteraction.OnPan1FastListener, FilteringTask.BasicFilterListener
{
	/**
	 * Shared parameter object; the magnitude is the slider value divided by 100, so a slider of 50
	 * gives 0.5.
	 */
	private GrayValues values;
	/**
	 * Mask of the working canvas, exported once and reused as the source of every preset's
	 * distance transform during previews.
	 */
	private Image mask;
	private Gray gray;
	private MaskGray maskGray;
	/**
	 * Either gray or maskGray; onPan1Fast updates whichever one is active.
	 */
	private BasicFilter activeFilter;

	/**
	 * Both filters read the base image of constCanvas, so previews start from the unfiltered image
	 * even after quasatroCanvas has received filtered output.
	 */
	private void initGrayFilter()
	{
		values = new GrayValues();
		mask = Renderer.exportMask(quasatroCanvas);
		gray = new Gray(constCanvas.layer().image(), null);
		maskGray = new MaskGray(constCanvas.layer().image(), null);

		// The preset index is the selected item minus one, so item 2 uses index 1; the boolean
		// tells whether the canvas has any layers besides the base.
		maskGray.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));

		activeFilter = quasatroToolbar.getSelectedItem() == 1 ? gray : maskGray;
	}

	@Override
	protected StateBase applyFunction()
	{
		if(quasatroToolbar.getSelectedItem() == 0) return null;

		Canvas canvas = QuasatroApplication.get().getCanvas();

		MaskGray maskGray = new MaskGray(canvas.layer().image(), null);
		Gray gray = new Gray(canvas.layer().image(), null);

		// The magnitude follows the slider; for example, a slider of 75 becomes 0.75.
		values.setMagnitude(getSliderValue() / 100.0f);

		if(1 == quasatroToolbar.getSelectedItem())
		{
			gray.setParams(values);

			return CanvasFilterTask.filterCanvas(canvas, gray, null);
		}
		else
		{
			maskGray.setParams(values);
			// The mask is rebuilt from the full canvas because the preview mask came from the
			// screen-sized copy; the index rule is the same selected item minus one.
			maskGray.setMask(DistanceTransform.getMask(Renderer.exportMask(canvas), canvas.layersCount() != 0, quasatroToolbar.getSelectedItem() - 1));

			return CanvasFilterTask.filterCanvas(canvas, maskGray, null);
		}
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_tool_gray;
	}

	@Override
	protected int getToolID()
	{
		return 2;
	}

	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context context)
	{
		List<QuasatroToolbarItem> list = new ArrayList<QuasatroToolbarItem>();
		String names[] = new String[] {
			context.getString(R.string.Original),
			context.getString(R.string.g_01),
			context.getString(R.string.g_02),
			context.getString(R.string.g_03),
			context.getString(R.string.g_04),
			context.getString(R.string.g_05),
			context.getString(R.string.g_06),
			context.getString(R.string.g_07),
			context.getString(R.string.g_08),
			context.getString(R.string.g_09),
			context.getString(R.string.g_10),
			context.getString(R.string.g_11),
		};

		// Thumbnails are made on a mini-scaled copy of the working canvas.
		Canvas cloned = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);
		Canvas forChange = cloned.clone();

		list.add(new FilteringToolbarItem(names[0], Renderer.exportBitmap(forChange)));

		Gray gray = new Gray(forChange.layer().image(), null);
		// Item 1 thumbnail: plain Gray written to the base layer, id -1.
		forChange.setLayerImage(-1, gray.process());

		list.add(new FilteringToolbarItem(names[1], Renderer.exportBitmap(forChange)));

		forChange = cloned.clone();
		Image mask = Renderer.exportMask(forChange);
		MaskGray maskGray = new MaskGray(forChange.layer().image(), null);

		// Items 2 onward use mask index i - 1, which is 1 through 10 for the twelve names.
		for(int i = 2; i < names.length; i++)
		{
			maskGray.setMask(DistanceTransform.getMask(mask, forChange.layersCount() != 0, i - 1));

			forChange.setLayerImage(-1, maskGray.process());

			list.add(new FilteringToolbarItem(names[i], Renderer.exportBitmap(forChange)));
			// A fresh clone and a new MaskGray are made for the next preset, so each thumbnail is
			// filtered from the ungrayed mini image.
			forChange = cloned.clone();
			maskGray = new MaskGray(forChange.layer().image(), null);
		}

		return list;
	}

	@Override
	protected int getToolbarSelectedItem()
	{
		return 0;
	}

	@Override
	protected void initCanvases(Canvas canvas)
	{
		quasatroCanvas = Validator.resize(canvas, Validator.CanvasScale.CANVAS_SCALE_SCREEN);
		constCanvas = quasatroCanvas.clone();
	}

	@Override
	public void onFilteringDone(HashMap<Integer, Image> outputImages)
	{
		// Only the base layer is filtered, so only id -1 is read.
		quasatroCanvas.setLayerImage(-1, outputImages.get(-1));
		redraw();
	}

	@Override
	public void onPan1Fast(PointF delta, PointF location)
	{
		// Drags are ignored on Original, since no filter is queued then.
		if(quasatroToolbar.getSelectedItem() == 0) return;

		setSliderValue(delta.x);
		values.setMagnitude(getSliderValue() / 100.0f);

		// The same parameter object is pushed into the active filter, and toggle runs the queued
		// filter again with the new magnitude.
		activeFilter.setParams(values);

		filteringTask.toggle();
	}

	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition)
	{
		// The previous item's filter is cleared before either branch runs.
		filteringTask.removeAll();

		if(position == 0)
		{
			// Original puts back the base image from constCanvas and zeroes the slider without
			// running any filter.
			quasatroCanvas.setLayerImage(-1, constCanvas.layer().image());
			setSliderAbsValue(0);
			redraw();
			return;
		}
		
		// The slider is set to 50 here and the magnitude to 0.5 below, which keeps magnitude equal
		// to slider / 100.
		setSliderAbsValue(50);

		if(position == 1) activeFilter = gray;
		else
		{
			// Position p uses mask index p - 1, the same rule as in initGrayFilter and
			// applyFunction.
			maskGray.setMask(DistanceTransform.getMask(mask, quasatroCanvas.layersCount() != 0, position - 1));
			activeFilter = maskGray;
		}
		
		values.setMagnitude(0.5f);
		activeFilter.setParams(values);

		filteringTask.addFilter(-1, activeFilter);
		filteringTask.toggle();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initGrayFilter();

		// When the view opens with an item already selected, the slider is restored from the
		// filter's getActiveSliderValue(0) rather than reset to 50.
		if(quasatroToolbar.getSelectedItem() != 0)
		{
			filteringTask.addFilter(-1, activeFilter);
			setSliderAbsValue(activeFilter.getActiveSliderValue(0));
			filteringTask.toggle();
		}
		else
		{
			setSliderAbsValue(0);
		}

		popper.initViews(new int[] { R.id.top_toolbar }, new int[] { R.id.quasatro_toolbar });
	}
}
