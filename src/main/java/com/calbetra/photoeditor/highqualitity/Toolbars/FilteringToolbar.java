/*
 * Shows a row of filter previews, each with a label from the item's name and a bitmap from its
 * FilteringToolbarItem. init builds the filtering adapter before handing over to the base toolbar,
 * which handles width, selection, persistence and clicks. The adapter adds a selection overlay on
 * the selected position only.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

public class FilteringToolbar extends QuasatroToolbar {

	public FilteringToolbar(Context context) {
		super(context);
	}

	public FilteringToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilteringToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getItemWidth() {
		// Width floor from the width_filters_toolbar dimension. When the even share of the display
		// width is larger, the base toolbar uses that share instead.
		return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_filters_toolbar);
	}

	@Override
	public void init(List<QuasatroToolbarItem> items, int selected, String customKey, boolean autoScroll) {
		// Must precede super.init, which reads the adapter field.
		adapter = new FilteringToolbarAdapter(items, selected);
		super.init(items, selected, customKey, autoScroll);
	}

	public class FilteringToolbarItemViewHolder extends QuasatroToolbarViewHolder {

		private TextView label;
		private ImageView imageView;

		private ViewGroup selectionOverlay;

		public FilteringToolbarItemViewHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.item_label);
			imageView = (ImageView) itemView.findViewById(R.id.small_canvas);
			selectionOverlay = (ViewGroup) itemView.findViewById(R.id.selection_overlay);
		}

		@Override
		public void bind(QuasatroToolbarItem item, int position) {
			super.bind(item, position);
			label.setText(item.getName());
			// Items must be FilteringToolbarItem or this cast fails.
			imageView.setImageBitmap(((FilteringToolbarItem) item).getBitmap());
		}
	}

	public class FilteringToolbarAdapter extends QuasatroToolbarAdapter<FilteringToolbarItemViewHolder> {

		public FilteringToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
			super(items, selectedItem);
		}

		@Override
		public FilteringToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter_toolbar, parent, false);
			return new FilteringToolbarItemViewHolder(view);
		}

		@Override
		public void onBindViewHolder(FilteringToolbarItemViewHolder holder, int position) {
			super.onBindViewHolder(holder, position);
			// The overlay is visible only on the selected index. Other items use INVISIBLE rather
			// than GONE, so they keep its space.
			holder.selectionOverlay.setVisibility(selectedItem == position ? VISIBLE : INVISIBLE);
		}
	}
}
