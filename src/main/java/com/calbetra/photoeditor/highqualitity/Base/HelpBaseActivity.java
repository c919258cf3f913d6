/*
 * Contract for a type that builds its event list through initEventList.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public interface HelpBaseActivity
{
	void initEventList();
}
