/*
 * Pairs a filter preview bitmap with the name shown by the filtering toolbar.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.graphics.Bitmap;

public class FilteringToolbarItem extends QuasatroToolbarItem {

	private Bitmap bitmap;

	/**
	 * Lets the caller choose the mode, for example MODE_DISABLED, instead of the default
	 * MODE_SELECTABLE.
	 */
	public FilteringToolbarItem(String name, int mode, Bitmap bitmap) {
		super(name, mode, 0);
		this.bitmap = bitmap;
	}

	/**
	 * The third super argument is left at 0.
	 */
	public FilteringToolbarItem(String name, Bitmap bitmap) {
		super(name, QuasatroToolbar.MODE_SELECTABLE, 0);
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
