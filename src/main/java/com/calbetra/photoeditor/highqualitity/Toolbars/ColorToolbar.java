/*
 * Shows a row of colour swatches, with each ColorToolbarItem bound to a view whose background is
 * an opaque circle in the item's colour. init builds the colour adapter and hands it to the base
 * toolbar, which handles width, selection, persistence and clicks. The adapter adds a selection
 * overlay that appears only on the selected position.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

import us.quasatro.eagle.Color;

public class ColorToolbar extends QuasatroToolbar {

	public ColorToolbar(Context context) {
		super(context);
	}

	public ColorToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds a circle sized by the width_color_item dimension. Channels are read as fractions,
	 * scaled to 0–255 and truncated, so 0.5 gives 127; alpha is fixed at 255.
	 */
	public static ShapeDrawable drawCircle(Color color) {
		ShapeDrawable circle = new ShapeDrawable(new OvalShape());
		int size = QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_color_item);
		circle.setIntrinsicHeight(size);
		circle.setIntrinsicWidth(size);
		circle.getPaint().setColor(android.graphics.Color.argb(255, (int)(255f * color.getR()), (int)(255f * color.getG()), (int)(255f * color.getB())));
		return circle;
	}

	@Override
	protected int getItemWidth() {
		// Floor for the item width, used by the base toolbar when it computes each item's minimum
		// width.
		return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
	}

	@Override
	public void init(List<QuasatroToolbarItem> items, int selected, String customKey, boolean autoScroll) {
		// Assigned before super.init because the base init sets the selection on this field and
		// installs it.
		adapter = new ColorToolbarAdapter(items, selected);
		super.init(items, selected, customKey, autoScroll);
	}

	public class ColorToolbarItemViewHolder extends QuasatroToolbarViewHolder {

		private View color;

		private View selectionOverlay;

		public ColorToolbarItemViewHolder(View itemView) {
			super(itemView);
			color = itemView.findViewById(R.id.item_color);
			selectionOverlay = itemView.findViewById(R.id.selection_overlay);
		}

		@Override
		public void bind(QuasatroToolbarItem item, int position) {
			super.bind(item, position);
			// Items must be ColorToolbarItem or the cast fails. A new drawable is built on every
			// bind.
			color.setBackground(drawCircle(((ColorToolbarItem) item).getColor()));
		}
	}

	public class ColorToolbarAdapter extends QuasatroToolbarAdapter<ColorToolbarItemViewHolder> {

		public ColorToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
			super(items, selectedItem);
		}

		@Override
		public ColorToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_toolbar, parent, false);
			return new ColorToolbarItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ColorToolbarItemViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			// The overlay shows only on the selected index. It refreshes when a selectable click
			// calls notifyDataSetChanged in the base handler.
			holder.selectionOverlay.setVisibility(selectedItem == position ? VISIBLE : INVISIBLE);
		}
	}
}
