/*
 * Previews and applies a set of grayscale presets to every layer of the canvas, the base layer
 * included. initCanvases makes a screen-sized working canvas and an untouched copy of it.
 * onViewCreated builds one EffectGray per layer. Choosing a toolbar preset sets all of them to
 * that preset's type and queues them on the shared filtering task, and the results come back
 * through onFilteringDone. Thumbnails are rendered the same way on a mini-scaled copy, and
 * applyFunction repeats the chosen types on the application's full canvas.
 */
package com.calbetra.photoeditor.highqualitity.Tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Base.ToolFragment;
import com.calbetra.photoeditor.highqualitity.General.CanvasFilterTask;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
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
import us.quasatro.eagle.Filters.EffectGray;
import us.quasatro.eagle.Image;

public class FiltersGrayFragment extends ToolFragment implements FilteringTask.BasicFilterListener
{
	/**
	 * Index 0 filters the base layer from layer(), and index i filters layerAtIndex(i - 1); the
	 * array is built in onViewCreated, so it is null before then.
	 */
	private EffectGray[] effects;

	/**
	 * Replaces every queued filter with the full set in one type; the toolbar position is used
	 * directly as the EffectGray type, so position 5 gives type 5.
	 */
	private void apply(int mode)
	{
		filteringTask.removeAll();

		// Ids start at -1 for the base layer, so effects[0] gets id -1, effects[1] gets id 0 and
		// so on, the same ids onFilteringDone reads back.
		int id = -1;
		for(EffectGray eg : effects)
		{
			eg.setType(mode);
			filteringTask.addFilter(id, eg);
			id++;
		}
	}

	@Override
	protected StateBase applyFunction()
	{
		// Position 0 is the Original item, so there is nothing to apply and null is returned.
		if(quasatroToolbar.getSelectedItem() == 0) return null;

		Canvas canvas = QuasatroApplication.get().getCanvas();

		HashMap<Integer, BasicFilter> filters = new HashMap<Integer, BasicFilter>();

		EffectGray gray = new EffectGray(canvas.layer().image(), null);
		// Types are read from effects, which apply set to the selected preset, so the full-size
		// result uses the same preset as the preview.
		gray.setType(effects[0].getType());
		// The count comes from the working canvas; effects[i + 1] holds the type for layer i.
		for(int i = 0; i < quasatroCanvas.layersCount(); i++)
		{
			filters.put(i, new EffectGray(canvas.layerAtIndex(i).image(), null));
			((EffectGray)filters.get(i)).setType(effects[i + 1].getType());
		}

		return CanvasFilterTask.filterCanvas(canvas, gray, filters);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_tool_filters_gray;
	}

	@Override
	protected int getToolID()
	{
		return 3;
	}

	@Override
	protected List<QuasatroToolbarItem> getToolbarItems(Context context)
	{
		List<QuasatroToolbarItem> list = new ArrayList<QuasatroToolbarItem>();
		String[] names = new String[] {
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
			context.getString(R.string.g_12),
			context.getString(R.string.g_13),
			context.getString(R.string.g_14),
			context.getString(R.string.g_15),
			context.getString(R.string.g_16),
		};

		// Thumbnails are rendered from a mini-scaled copy, not from the screen-sized canvas.
		Canvas cloned = Validator.resize(quasatroCanvas, Validator.CanvasScale.CANVAS_SCALE_MINI);

		list.add(new FilteringToolbarItem(names[0], Renderer.exportBitmap(cloned)));

		EffectGray[] eff = new EffectGray[quasatroCanvas.layersCount() + 1];
		eff[0] = new EffectGray(cloned.layer().image(), null);
		for(int i = 1; i < eff.length; i++)
		{
			eff[i] = new EffectGray(cloned.layerAtIndex(i - 1).image(), null);
		}

		for(int i = 1; i < names.length; i++)
		{
			// Each preset writes into its own clone of the mini canvas, so one preset's output
			// does not feed the next thumbnail.
			Canvas forChange = cloned.clone();

			// Same id mapping as apply: -1 for the base layer, then 0 upward for the other layers.
			int id = -1;
			for(EffectGray eg : eff)
			{
				eg.setType(i);
				forChange.setLayerImage(id, eg.process());
				id++;
			}

			list.add(new FilteringToolbarItem(names[i], Renderer.exportBitmap(forChange)));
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
		// Reads ids -1 (base) through layersCount() - 1, the ids apply registered.
		for(int i = -1; i < quasatroCanvas.layersCount(); i++)
		{
			quasatroCanvas.setLayerImage(i, outputImages.get(i));
		}
		redraw();
	}

	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int previousPosition)
	{
		if(position != 0)
		{
			apply(position);
			filteringTask.toggle();
		}
		else
		{
			filteringTask.removeAll();
			// Original restores a fresh clone of constCanvas, so later previews never write into
			// the kept copy.
			quasatroCanvas = constCanvas.clone();
			redraw();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// One effect for the base layer plus one per layer, so a canvas with no extra layers gives
		// an array of length 1.
		effects = new EffectGray[quasatroCanvas.layersCount() + 1];
		effects[0] = new EffectGray(quasatroCanvas.layer().image(), null);
		for(int i = 1; i < effects.length; i++)
		{
			effects[i] = new EffectGray(quasatroCanvas.layerAtIndex(i - 1).image(), null);
		}

		// A nonzero selection here re-registers that preset's filters and runs them.
		if(quasatroToolbar.getSelectedItem() != 0)
		{
			apply(quasatroToolbar.getSelectedItem());
			filteringTask.toggle();
		}

		popper.initViews(new int[] { R.id.top_toolbar }, new int[] { R.id.quasatro_toolbar });
	}
}
