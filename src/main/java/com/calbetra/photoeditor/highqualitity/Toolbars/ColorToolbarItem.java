package com.calbetra.photoeditor.highqualitity.Toolbars;

import us.quasatro.eagle.Color;

public class ColorToolbarItem extends QuasatroToolbarItem {

	private Color color;

	/**
	 * The name stays empty because only the color is shown.
	 */
	public ColorToolbarItem(Color color) {
		super("", QuasatroToolbar.MODE_SELECTABLE, 0);
		this.color = color;
	}

	public ColorToolbarItem(int mode, Color color) {
		super("", mode, 0);
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}
