/*
 * Hosts a horizontal strip of items whose behaviour on bind and click depends on each item's mode.
 * A subclass assigns the adapter field and then calls init, which installs a
 * QuasatroLayoutManager, restores the scroll position and selection, and computes a minimum item
 * width. View holders read that width, the adapter's selected index and the listeners from this
 * outer instance. With a non-null customKey, the selection and the first visible position are
 * stored through PrefWrapper under customKey plus a suffix and read back by init.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.Utils.PrefWrapper;

import java.util.List;

public class QuasatroToolbar extends RecyclerView {
	/**
	 * Position of the most recent click in any mode, passed as lastPosition on the next click. It
	 * starts from init's resolved selection and may be -1.
	 */
	protected int lastSelected;

	/**
	 * Minimum item width in pixels, applied in bind. It stays 0 until updateItemWidth computes it.
	 */
	protected int itemMinWidth;

	/**
	 * Item modes read in bind and onClick. Only SELECTABLE items change the adapter's selection.
	 */
	public static final int MODE_SELECTABLE = 0;
	public static final int MODE_INDIFFERENT = 1;
	public static final int MODE_TOGGLEABLE = 2;
	public static final int MODE_PRESSED = 3;
	public static final int MODE_DISABLED = 4;

	/**
	 * Suffixes appended to customKey to form the two preference keys.
	 */
	public static final String EXT_SELECTED = "_ext_selected";
	public static final String EXT_VISIBLE = "_ext_visible";

	protected QuasatroToolbarListener clickListener;

	public static interface QuasatroToolbarListener {
		public void onToolbarItemSelected(QuasatroToolbarItem item, int position, int lastPosition);
	}

	protected QuasatroToolbarToggleListener toggleListener;

	public static interface QuasatroToolbarToggleListener {
		public void onToolbarItemToggled(QuasatroToolbarItem item, boolean state);
	}

	protected QuasatroToolbarDisableListener disableListener;

	public static interface QuasatroToolbarDisableListener {
		void onToolbarItemDisable(QuasatroToolbarItem item, int position);
	}

	protected String customKey;

	protected boolean autoScroll;

	public QuasatroToolbar(Context context) {
		super(context);
	}

	public QuasatroToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuasatroToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Splits the display width evenly between items but never goes below getItemWidth. For
	 * example, 1080 px over 3 items gives 360, but with a 400 px floor 400 is used. The method
	 * returns early when there is no adapter or no items, which also avoids dividing by zero.
	 */
	private void updateItemWidth() {
		if (adapter == null || adapter.getItemCount() == 0) {
			return;
		}
		DisplayMetrics metrics = QuasatroApplication.get().getResources().getDisplayMetrics();
		itemMinWidth = metrics.widthPixels / adapter.getItemCount();
		if (itemMinWidth < getItemWidth()) {
			itemMinWidth = getItemWidth();
		}
		// Rebinds every item so that bind applies the new minimum width.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Floor for the item width; subclasses override it, and 0 means no floor.
	 */
	protected int getItemWidth() {
		return 0;
	}

	protected QuasatroToolbarAdapter adapter;

	public abstract class QuasatroToolbarAdapter<ViewHolderType extends QuasatroToolbarViewHolder> extends RecyclerView.Adapter<ViewHolderType> {
		protected List<QuasatroToolbarItem> items;
		protected int selectedItem;

		public QuasatroToolbarAdapter(List<QuasatroToolbarItem> items, int selectedItem) {
			this.items = items;
			this.selectedItem = selectedItem;
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return items != null ? items.size() : 0;
		}

		@Override
		public void onBindViewHolder(ViewHolderType holder, int position) {
			holder.bind(items.get(position), position);
		}

		public int getSelectedItem() {
			return selectedItem;
		}

		public void setSelectedItem(int selectedItem) {
			this.selectedItem = selectedItem;
		}
	}

	public class QuasatroToolbarViewHolder extends RecyclerView.ViewHolder {
		public QuasatroToolbarViewHolder(View itemView) {
			super(itemView);
		}

		public void bind(final QuasatroToolbarItem item, final int position) {
			itemView.setMinimumWidth(itemMinWidth);
			// Views are recycled across modes, so the touch listener and pressed state from an
			// earlier binding are cleared first.
			itemView.setOnTouchListener(null);
			itemView.setPressed(false);
			if (item.getMode() == MODE_SELECTABLE) {
				itemView.setSelected(position == adapter.getSelectedItem());
			} else if (MODE_PRESSED == item.getMode()) {
				itemView.setPressed(true);
				// Consumes every touch and keeps the item pressed. Because the touch is consumed,
				// the click listener set below does not fire for pressed items.
				itemView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						itemView.setPressed(true);
						return true;
					}
				});
			} else if (MODE_TOGGLEABLE != item.getMode()) {
				// Indifferent and disabled items are drawn unselected. Toggleable items keep
				// whatever selected state the view already has.
				itemView.setSelected(false);
			}

			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A toggle flips the view's own selected state and reports it only to the
					// toggle listener; the click listener is not called.
					if (MODE_TOGGLEABLE == item.getMode()) {
						itemView.setSelected(!itemView.isSelected());
						if (null != toggleListener) {
							toggleListener.onToolbarItemToggled(item, itemView.isSelected());
						}
					} else {
						if (item.getMode() == MODE_SELECTABLE) {
							adapter.setSelectedItem(position);
							// Rebinds all items so the old selection is cleared and the new one is
							// shown.
							adapter.notifyDataSetChanged();
							if (customKey != null) {
								PrefWrapper.set(customKey + EXT_SELECTED, position);
							}
						} else if (MODE_DISABLED == item.getMode()) {
							if (null != disableListener) {
								disableListener.onToolbarItemDisable(item, position);
							}
						}
						// Disabled items go only to the disable listener, while selectable and
						// indifferent items reach the click listener.
						if (null != clickListener && MODE_DISABLED != item.getMode()) {
							clickListener.onToolbarItemSelected(item, position, lastSelected);
							// autoscroll
							{
								// Relies on the QuasatroLayoutManager installed by init.
								final QuasatroLayoutManager layoutManager = (QuasatroLayoutManager) getLayoutManager();
								final int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
								final int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
								final int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
								final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
								if (autoScroll) {
									// Clicking the first visible item scrolls one step back, and
									// clicking the last visible item scrolls one step forward, so
									// a neighbour comes into view. The bounds checks stop at index
									// 0 and at the last item.
									if ((firstCompletelyVisibleItemPosition == position || firstVisibleItemPosition == position) && position > 0) {
										smoothScrollToPosition(position - 1);
									}
									else if ((lastCompletelyVisibleItemPosition == position || lastVisibleItemPosition == position) && position < adapter.getItemCount() - 1) {
										smoothScrollToPosition(position + 1);
									}
								}
								if (customKey != null) {
									// Saves the first fully visible position so that init can
									// restore the scroll later.
									PrefWrapper.set(customKey + EXT_VISIBLE, layoutManager.findFirstCompletelyVisibleItemPosition());
								}
							}
						}
					}
					// Recorded for every mode, including toggles and disabled items.
					lastSelected = position;
				}
			});
		}
	}

	/**
	 * Reads the stored selection for the given key, or -1 when nothing is stored.
	 */
	public int getLastSelected(String customKey) {
		return PrefWrapper.get(customKey + EXT_SELECTED, -1);
	}

	/**
	 * Needs the adapter, so it can only be called after init.
	 */
	public int getSelectedItem() {
		return adapter.getSelectedItem();
	}

	/**
	 * Subclasses must assign the adapter before calling this, because this method sets the
	 * selection on that field and installs it.
	 */
	public void init(List<QuasatroToolbarItem> items, int selected, String customKey, boolean autoScroll) {
		this.customKey = customKey;
		this.autoScroll = autoScroll;
		QuasatroLayoutManager layoutManager = new QuasatroLayoutManager(getContext());
		layoutManager.setSmoothScrollbarEnabled(true);
		// With a key, restores the stored first visible position, falling back to selected, or to
		// 0 when selected is negative. Without a key, the strip starts at 0.
		layoutManager.scrollToPosition(customKey != null ? PrefWrapper.get(customKey + EXT_VISIBLE, selected >= 0 ? selected : 0) : 0);

		setLayoutManager(layoutManager);
		// A stored selection is used only when the caller passes -1; any other value takes
		// priority over the preference.
		lastSelected = customKey != null && -1 == selected ? PrefWrapper.get(customKey + EXT_SELECTED, -1) : selected;
		if (lastSelected != -1) {
			adapter.setSelectedItem(lastSelected);
		}
		// For the ImagePickerFragment key with nothing selected, index 1 is highlighted while
		// lastSelected stays -1.
		if (lastSelected == -1) {
			if (customKey != null && customKey.equals("ImagePickerFragment")) {
				adapter.setSelectedItem(1);
			}
		}
		setAdapter(adapter);
		// Runs after setAdapter, when the item count is known.
		updateItemWidth();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Recomputes item widths whenever the view is resized.
		updateItemWidth();
	}

	public void setClickListener(QuasatroToolbarListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setDisableListener(QuasatroToolbarDisableListener disableListener) {
		this.disableListener = disableListener;
	}

	/**
	 * Does nothing before init. It does not store the choice or change lastSelected.
	 */
	public void setSelectedItem(int selected) {
		if (adapter != null) {
			adapter.setSelectedItem(selected);
			adapter.notifyDataSetChanged();
		}
	}

	public void setToggleListener(QuasatroToolbarToggleListener toggleListener) {
		this.toggleListener = toggleListener;
	}
}
