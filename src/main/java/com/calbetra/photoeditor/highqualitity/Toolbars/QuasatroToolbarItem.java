/*
 * Holds a toolbar entry's name, mode and int value; there are no setters, so only subclasses,
 * through the protected fields, can change them after construction.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

/**
 * Item model of QuasatroToolbar: display name, mode (QuasatroToolbar.MODE_*) and an int value
 * (tool id, style or sub type).
 */
public class QuasatroToolbarItem {
	protected String name;
	protected int mode;
	protected int value;

	public QuasatroToolbarItem(String name, int mode, int value) {
		this.name = name;
		this.mode = mode;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public int getMode() {
		return mode;
	}

	public int getValue() {
		return value;
	}
}
