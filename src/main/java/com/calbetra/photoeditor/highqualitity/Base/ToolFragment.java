/*
 * Base for editing tool screens. Tapping apply does one of two things. For cut correction without
 * pro status, it opens an upgrade screen. Otherwise it disables the apply item and hides the
 * toolbars; once their animation ends, it runs the subclass's applyFunction on a background
 * thread, commits the returned state to history and pops the fragment. Subclasses that also
 * implement BasicFilterListener get a FilteringTask, started in onViewCreated and interrupted in
 * onDestroy. The slider accessors forward to the top toolbar.
 */
package com.calbetra.photoeditor.highqualitity.Base;

import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.Billing.BecomePro;
import com.calbetra.photoeditor.highqualitity.General.FilteringTask;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Tools.CutCorrectFragment;
import com.calbetra.photoeditor.highqualitity.Utils.Popper;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import us.quasatro.canvas.StateBase;
import us.quasatro.utils.L;

public abstract class ToolFragment extends EditorFragment implements UIInteraction.OnUpListener {

	private static final String KEY_TUTORIAL_FIRST_RUN = "key_tutorial_first_run_";

	/**
	 * Created in onViewCreated only for BasicFilterListener subclasses. It stays null for other
	 * subclasses and before the view exists.
	 */
	protected FilteringTask filteringTask;

	protected TransitionMode getCancelTransitionMode() {
		return TransitionMode.POP_OFF;
	}

	@Override
	protected boolean getToolbarAutoScroll() {
		return true;
	}

	@Override
	protected String getToolbarCustomKey() {
		return null;
	}

	@Override
	public int getStatusBarColor() {
		return R.color.black_1;
	}

	/**
	 * Runs on an AsyncTask worker thread, not the UI thread. The default returns null, which is
	 * passed to commitToHistory unchanged.
	 */
	protected StateBase applyFunction(){
		return null;
	}

	@Override
	public void onNavigationClicked() {
		super.onNavigationClicked();
		communicator.createTransition(null, getCancelTransitionMode(), null);
	}

	public int getSliderValue(){
		return topToolbar.getSliderValue();
	}

	public int getSliderMax(){
		return topToolbar.getSliderMax();
	}

	public int getSliderMin(){
		return topToolbar.getSliderMin();
	}

	public void setSliderAbsValue(float value){
		topToolbar.setSliderAbsValue(value);
	}

	public void setSliderValue(float value){
		topToolbar.setSliderValue(value);
	}

	public void setSliderRange(int min, int max){
		topToolbar.setSliderRange(min, max);
	}

	@Override
	public void onUp(PointF point) {
		// Called when a touch ends; puts the toolbar title back.
		topToolbar.restoreTitle();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if(this instanceof FilteringTask.BasicFilterListener){
			filteringTask = new FilteringTask((FilteringTask.BasicFilterListener) this);
			filteringTask.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(this instanceof FilteringTask.BasicFilterListener){
			if(filteringTask != null){
				filteringTask.interrupt();
			}
		}
	}

	@Override
	public void onToolbarMenuClicked(MenuItem item) {
		super.onToolbarMenuClicked(item);
		if (R.id.tool_apply == item.getItemId()){
			// Cut correction can only be applied by pro users
			if (this instanceof CutCorrectFragment &&
					!QuasatroApplication.get().getInventory().isPro()) {
				// The upgrade screen is added over this tool rather than replacing it, so the tool
				// remains underneath.
				BecomePro fragment = new BecomePro();
				fragment.setEnterTopDown();
				fragment.setExitTopUp();
				communicator.createTransition(fragment, TransitionMode.ADD, null);
			} else{
				StatisticsManager.addToolNameEvent(this);
				// Disabling apply first stops a second tap from starting another apply while this
				// one runs. If the commit or the pop throws, the item stays disabled.
				topToolbar.enableMenuItem(R.id.tool_apply, false);
				hideToolbars(new Popper.ToolbarAnimationListener() {
					@Override
					public void onToolbarAnimated() {
						new AsyncTask<Void, Void, StateBase>() {
							@Override
							protected StateBase doInBackground(Void... params) {
								return applyFunction();
							}

							@Override
							protected void onPostExecute(StateBase state) {
								super.onPostExecute(state);
								try {
									// The commit and the pop run in onPostExecute, on the UI
									// thread, after the background apply returns. A failure here
									// is only logged.
									QuasatroApplication.get().commitToHistory(state);
									communicator.createTransition(null, TransitionMode.POP_OFF, null);
								} catch (Exception e) {
									L.e("Tool fragment: " + e.getMessage());
								}
							}
						}.execute();
					}
				});

			}
		}
	}
}
