package com.calbetra.photoeditor.highqualitity.Toolbars;

import us.quasatro.eagle.Color;

public class ColorToolbarItem extends QuasatroToolbarItem {

	private Color color;

	/**
	 * Mode 0 is MODE_SELECTABLE. The name stays empty because only the color is shown.
	 */
	public ColorToolbarItem(Color color) {
		super("", 0, 0);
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
