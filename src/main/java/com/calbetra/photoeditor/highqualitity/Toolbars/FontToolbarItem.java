/*
 * Carries a typeface for the font toolbar, passes its style as the base item's third argument and
 * fixes the mode to MODE_SELECTABLE.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.graphics.Typeface;

public class FontToolbarItem extends QuasatroToolbarItem {
	protected Typeface typeface;

	public FontToolbarItem(int typefaceStyle, Typeface typeface) {
		// The typefaceStyle goes into the third super argument.
		super("", QuasatroToolbar.MODE_SELECTABLE, typefaceStyle);
		this.typeface = typeface;
	}

	public FontToolbarItem(String name, int typefaceStyle, Typeface typeface) {
		super("", QuasatroToolbar.MODE_SELECTABLE, typefaceStyle);
		// Sets the inherited name after the super call, which passed an empty one. value is set
		// again to the same style.
		this.name = name;
		this.value = typefaceStyle;
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	/**
	 * Bound views read the typeface only in bind, so a change appears after the item is rebound.
	 */
	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
