package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.graphics.Typeface;

public class FontToolbarItem extends QuasatroToolbarItem {
	protected Typeface typeface;

	public FontToolbarItem(int typefaceStyle, Typeface typeface) {
		// The typefaceStyle goes into the third super argument, and the mode is 0,
		// MODE_SELECTABLE.
		super("", 0, typefaceStyle);
		this.typeface = typeface;
	}

	public FontToolbarItem(String name, int typefaceStyle, Typeface typeface) {
		// Super receives an empty name, so the given name is assigned afterwards.
		super("", 0, typefaceStyle);
		this.name = name;
		this.value = typefaceStyle;
		this.typeface = typeface;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public void setTypeface(Typeface typeface) {
		this.typeface = typeface;
	}
}
