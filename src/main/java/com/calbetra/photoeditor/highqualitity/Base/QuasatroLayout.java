/*
 * RelativeLayout with two jobs. In help mode it draws later content shrunk about its centre and
 * shifted vertically. It also swallows multi-touch gestures that land on the visible undo or redo
 * button. The buttons are looked up by id on each size change, so they stay null until the first
 * layout pass; the null checks in onInterceptTouchEvent cover that window.
 */
package com.calbetra.photoeditor.highqualitity.Base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Bridge;

import us.quasatro.utils.L;

public class QuasatroLayout extends RelativeLayout {

	private ImageButton btnUndo;
	private ImageButton btnRedo;
	/**
	 * Read only in help mode. The field starts at 0, so setScaleFactor must run before help mode
	 * is enabled, or the canvas scales to nothing.
	 */
	private float scaleFactor;
	private boolean helpMode;

	public QuasatroLayout(Context context) {
		super(context);
		L.d("QuasatroLayout ");
	}

	public QuasatroLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		L.d("QuasatroLayout Context context, AttributeSet attrs, int defStyle");
	}

	public QuasatroLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScaleFactor(float factor) {
		scaleFactor = factor;
	}

	public void enableHelpMode(boolean activate) {
		helpMode = activate;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (helpMode) {
			// The transform is applied after super.onDraw, so it affects only drawing done later
			// on this canvas. Example: width 1000 and factor 0.8 give a gap of 200. With a 150 px
			// toolbar and 25 dp equal to 75 px, the translate is -(200-150-75) = 25, which shifts
			// content downward.
			canvas.scale(scaleFactor, scaleFactor, getWidth() / 2, getHeight() / 2);
			float gap = getWidth() - getWidth() * scaleFactor;
			canvas.translate(0, -(gap-getResources().getDimensionPixelSize(R.dimen.height_bottom_toolbar) - Bridge.dpToPixel(25)));
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Multi-touch gestures must not trigger the history buttons
		if (1 != ev.getPointerCount()) {
			Rect buttonRect = new Rect();
			if (null != btnUndo && View.VISIBLE == btnUndo.getVisibility()) {
				buttonRect = getViewRect(btnUndo);
				if (buttonRect.contains((int) ev.getX(), (int) ev.getY())) {
					L.d("Forbidden touch of undo button, ignoring");
					return true;
				}
			}
			if (null != btnRedo && View.VISIBLE == btnRedo.getVisibility()) {
				buttonRect = getViewRect(btnRedo);
				if (buttonRect.contains((int) ev.getX(), (int) ev.getY())) {
					L.d("Forbidden touch of redo button, ignoring");
					return true;
				}
			}
		}
		return false;
	}

	private Rect getViewRect(View view) {
		int[] viewCoords = new int[2];
		view.getLocationInWindow(viewCoords);
		return new Rect(viewCoords[0], viewCoords[1], viewCoords[0] + view.getWidth(), viewCoords[1] + view.getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		btnUndo = findViewById(R.id.btn_history_undo);
		btnRedo = findViewById(R.id.btn_history_redo);
	}
}
