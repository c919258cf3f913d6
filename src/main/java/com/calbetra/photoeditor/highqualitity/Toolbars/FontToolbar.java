/*
 * Lists fonts as sample labels, applying each FontToolbarItem's typeface to the label in its view.
 * init builds the font adapter and then defers to the base toolbar for width, selection and
 * clicks. Unlike the colour and filter toolbars, this class adds no onBindViewHolder override, so
 * selection shows only through the selected state that the base bind sets on the view.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

public class FontToolbar extends QuasatroToolbar {

	public FontToolbar(Context context) {
		super(context);
	}

	public FontToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FontToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getItemWidth() {
		// Uses the width_bottom_toolbar dimension as the width floor.
		return QuasatroApplication.get().getResources().getDimensionPixelSize(R.dimen.width_bottom_toolbar);
	}

	@Override
	public void init(List<QuasatroToolbarItem> items, int selected, String customKey, boolean autoScroll) {
		// Assigned before super.init, which sets the selection on this field and installs it.
		adapter = new FontToolbarAdapter(items, selected);
		super.init(items, selected, customKey, autoScroll);
	}

	public class FontToolbarItemViewHolder extends QuasatroToolbarViewHolder {

		public TextView label;

		public FontToolbarItemViewHolder(View itemView) {
			super(itemView);
			label = (TextView) itemView.findViewById(R.id.item_font_label);
		}

		@Override
		public void bind(QuasatroToolbarItem item, int position) {
			super.bind(item, position);
			// Only the typeface is applied here; bind does not set the label's text.
			label.setTypeface(((FontToolbarItem) item).getTypeface());
		}
	}

	public class FontToolbarAdapter extends QuasatroToolbarAdapter<FontToolbarItemViewHolder> {

		public FontToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
			super(items, selectedItem);
		}

		@Override
		public FontToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_bottom_toolbar, parent, false);
			return new FontToolbarItemViewHolder(view);
		}
	}
}
