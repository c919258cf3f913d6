/*
 * Mutable holder with public fields: a motion event code, a view, x and y values, a duration, a
 * position point and a changeActive flag, all assigned by its only constructor.
 */
package com.calbetra.photoeditor.highqualitity.Base;

import android.graphics.PointF;
import android.view.View;

public class HelpEventItem
{
	public int motionEvent;
	public PointF position;
	public View view;
	public float x, y;
	public boolean changeActive;
	public int eventDuration;

	public HelpEventItem(int motionEvent, View view, float x, float y, int eventDuration, PointF position, boolean changeActive)
	{
		this.motionEvent = motionEvent;
		this.view = view;
		this.x = x;
		this.y = y;
		this.eventDuration = eventDuration;
		this.position = position;
		this.changeActive = changeActive;
	}
}
