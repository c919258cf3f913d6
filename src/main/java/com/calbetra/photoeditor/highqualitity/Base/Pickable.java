/*
 * Editor tools implementing this get layer picking in EditorFragment.onTap1, which reports each
 * pick here.
 */
package com.calbetra.photoeditor.highqualitity.Base;

public interface Pickable
{
	void onActiveChanged(int newIndex, int oldIndex);
}
