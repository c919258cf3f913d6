/*
 * Base activity that turns pan gestures on subclass-chosen views into a finish with a
 * direction-specific exit animation. On each resume it reads the system paging touch slop as the
 * swipe threshold and builds a fresh UIInteraction with itself as the pan listener. It then
 * installs touch listeners that feed every event to that UIInteraction, which calls onPan1 to pick
 * the direction.
 */
package com.calbetra.photoeditor.highqualitity.Base;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;

import us.quasatro.utils.L;

/**
 * This activity finishes when the user swipes on the views from getSwipeableViews. Each direction
 * gets its own exit animation.
 */
public abstract class SwipingActivity extends QuasatroActivity implements UIInteraction.OnPan1Listener {

	private int swipeMinDistance;
	private UIInteraction touchManager;

	public void onPan1(PointF firstPoint, PointF secondPoint) {
		// The horizontal tests run first, so a diagonal beyond the threshold on both axes counts
		// as horizontal. With threshold 30, x=40 and y=-50 give left-to-right. A point within the
		// threshold on both axes does nothing.
		if (firstPoint.x >= swipeMinDistance) {
			onSwipedFromLeftToRight();
		} else if (firstPoint.x <= -swipeMinDistance) {
			onSwipedFromRightToLeft();
		} else if (firstPoint.y <= -swipeMinDistance) {
			onSwipedFromBottomToUp();
		} else if (firstPoint.y >= swipeMinDistance) {
			onSwipedFromUpToBottom();
		}
	}

	protected void onSwipedFromLeftToRight() {
		// Calling overridePendingTransition right after finish replaces the default exit animation
		// for this finish.
		finish();
		overridePendingTransition(R.anim.in_left, R.anim.out_right);
	}

	protected void onSwipedFromRightToLeft() {
		finish();
		overridePendingTransition(R.anim.fixed, R.anim.out_left);
	}

	protected void onSwipedFromBottomToUp() {
		finish();
		overridePendingTransition(R.anim.fixed, R.anim.out_up);
	}

	protected void onSwipedFromUpToBottom() {
		finish();
		overridePendingTransition(R.anim.fixed, R.anim.out_down);
	}

	private void setSwipeableViews(ArrayList<View> views) {
		if (views == null)
			return;

		for (View currentView: views) {
			currentView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try {
						touchManager.updateEvent(event);
					} catch (Exception e) {
						L.e("SwipingActivity onTouch: " + e.getMessage());
					}
					// Returning true consumes every event, so these views no longer receive their
					// own clicks or scrolls.
					return true;
				}
			});
		}
	}

	protected abstract ArrayList<View> getSwipeableViews();

	protected void onResume() {
		super.onResume();

		swipeMinDistance = ViewConfiguration.get(QuasatroApplication.get()).getScaledPagingTouchSlop();
		// Rebuilt on every resume. Each view holds only one touch listener, so reinstalling the
		// listeners replaces the ones from the previous resume.
		touchManager = new UIInteraction(this);

		setSwipeableViews(getSwipeableViews());
	}
}
