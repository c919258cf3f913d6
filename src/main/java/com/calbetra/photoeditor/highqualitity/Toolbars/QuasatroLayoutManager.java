/*
 * Lays toolbar items out horizontally from left to right, and replaces the default smooth scroll
 * with one that moves at a fixed physical speed.
 */
package com.calbetra.photoeditor.highqualitity.Toolbars;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

public class QuasatroLayoutManager extends LinearLayoutManager {

	private static final float MILLISECONDS_PER_INCH = 200f;

	public QuasatroLayoutManager(Context context) {
		super(context, HORIZONTAL, false);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
		LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

			@Override
			protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
				// Returns milliseconds per pixel. At 400 dpi, 200 / 400 gives 0.5 ms, so a 300 px
				// scroll takes about 150 ms.
				return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
			}

			@Override
			public PointF computeScrollVectorForPosition(int targetPosition) {
				// The scroll direction comes from LinearLayoutManager's own computation.
				return QuasatroLayoutManager.this.computeScrollVectorForPosition(targetPosition);
			}
		};

		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}
}
