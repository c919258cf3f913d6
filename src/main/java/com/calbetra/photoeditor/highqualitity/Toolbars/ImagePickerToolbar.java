/*
 * Shows image-picker choices as an icon with a caption, binding the image and name of each
 * RegularToolbarItem. init builds the adapter before the base toolbar sets it up. With a width
 * floor of 0, each item's minimum width is just the display width divided by the item count. The
 * base init also selects index 1 when the customKey is ImagePickerFragment and no selection is
 * known.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.List;

public class ImagePickerToolbar extends QuasatroToolbar {

	public ImagePickerToolbar(Context context) {
		super(context);
	}

	public ImagePickerToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImagePickerToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getItemWidth() {
		// No floor, so updateItemWidth uses the even share of the display width alone.
		return 0;
	}

	@Override
	public void init(List<QuasatroToolbarItem> items, int selected, String customKey, boolean autoScroll) {
		// Must be set before super.init and before any holder is created, because the holder
		// constructor reads its item count.
		adapter = new ImagePickerToolbarAdapter(items, selected);
		super.init(items, selected, customKey, autoScroll);
	}

	public class ImagePickerToolbarItemViewHolder extends QuasatroToolbarViewHolder {

		public TextView label;
		public ImageView icon;
		public RelativeLayout layout;

		public ImagePickerToolbarItemViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) itemView.findViewById(R.id.item_image);
			label = (TextView) itemView.findViewById(R.id.item_label);
			layout = (RelativeLayout) itemView.findViewById(R.id.bottom_toolbar_item_root);
			// Caps each caption at an equal share of the display width; for example, 1080 px over
			// 4 items gives 270 px.
			label.setMaxWidth(QuasatroApplication.get().getDisplayWidth() / adapter.getItemCount());
		}

		@Override
		public void bind(QuasatroToolbarItem item, int position) {
			super.bind(item, position);
			// Items must be RegularToolbarItem for the image cast to succeed.
			icon.setImageBitmap(((RegularToolbarItem) item).getImage());
			label.setText(item.getName());
		}
	}

	public class ImagePickerToolbarAdapter extends QuasatroToolbarAdapter<ImagePickerToolbarItemViewHolder> {

		public ImagePickerToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
			super(items, selectedItem);
		}

		@Override
		public ImagePickerToolbarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_toolbar, parent, false);
			return new ImagePickerToolbarItemViewHolder(view);
		}
	}
}
