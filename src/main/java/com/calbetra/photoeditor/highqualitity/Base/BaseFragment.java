/*
 * Shared base for the app's screens, built on the platform Fragment. On attach it casts the host
 * activity to MainCommunicator and drops that reference on detach, so calls that go through the
 * communicator only work between those two callbacks. onCreateView inflates the subclass layout
 * and keeps its root popper view, then onViewCreated wires the optional top toolbar, the
 * activity's drawer and the optional overlay. Helpers edit the shared application canvas and
 * return CombinedState undo records, while the setEnter and setExit methods store animators that
 * onCreateAnimator returns only once both are set.
 */
package com.calbetra.photoeditor.highqualitity.Base;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.calbetra.photoeditor.highqualitity.Dialogs.QuasatroDialog;
import com.calbetra.photoeditor.highqualitity.General.MainActivity;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.Help.HelpTools;
import com.calbetra.photoeditor.highqualitity.Overlays.ProgressOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.Popper;
import com.calbetra.photoeditor.highqualitity.Utils.TopToolbar;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.CanvasLayerState;
import us.quasatro.canvas.CanvasState;
import us.quasatro.canvas.CombinedState;
import us.quasatro.canvas.CutState;
import us.quasatro.canvas.ImageLayer;
import us.quasatro.canvas.Layer;
import us.quasatro.canvas.LayerDisplayMode;
import us.quasatro.eagle.Image;
import us.quasatro.utils.L;

public abstract class BaseFragment extends Fragment implements TopToolbar.TopToolbarListener
{
	/**
	 * Plain field written by setArgumentsBundle; nothing in this class saves or restores it.
	 */
	protected Bundle argumentsBundle;
	/**
	 * Null when the layout has no fragment_overlay, which disableUserInteraction checks for.
	 */
	protected ProgressOverlay fragmentOverlay;

	protected TopToolbar topToolbar;
	/**
	 * The host activity, set in onAttach and cleared in onDetach; isTop treats null as not on top.
	 */
	protected MainCommunicator communicator;

	/**
	 * View with id fragment_root_layout; EditorFragment calls it without a null check, so its
	 * layouts must contain that id.
	 */
	protected Popper popper;
	private InputMethodManager imm;
	/**
	 * Looked up in the activity, not this fragment's view, and used unchecked whenever isTop is
	 * true.
	 */
	protected DrawerLayout drawerMenu;

	/**
	 * Chooses the drawer lock: true leaves it at LOCK_MODE_UNDEFINED, false locks it closed.
	 */
	protected boolean resetMode;
	/**
	 * onCreateAnimator uses these only when both are non-null; setting just one has no effect.
	 */
	private Animator enterAnimator, exitAnimator;

	/**
	 * Contract the host activity must implement; the casts in onAttach throw ClassCastException
	 * otherwise.
	 */
	public interface MainCommunicator
	{
		int createTransition(BaseFragment targetFragment, TransitionMode mode, Bundle sendBundle);

		void setCanvasBackground(Drawable background);

		void drawCanvas(Canvas canvas);

		void drawLayer(Layer layer, Image image, LayerDisplayMode displayMode);

		void updateDrawerMenu();

		void authorize(AuthorizationType authorizationType, AuthorizationListener authorizationListener);

		void showProgressOverlay(boolean show, ProgressOverlay.ProgressLoaderType loaderDrawable);

		void addLayer(String path, boolean foreground, String origin, MainActivity.AddLayerResultListener resultListener);

		boolean isTop(Fragment fragment);

		void showMessage(String str);

		RectF getCanvasFrame();

		void buyPremium(String purchaseName);

		void finishSplashScreen();

		void exportCanvas();

		void showDialog(QuasatroDialog dialog);

		void finishMainActivity();

		Canvas getParentCanvas();

		int getBackStackSize();
	}

	public BaseFragment()
	{
		// Runs at construction, so QuasatroApplication.get() must already be usable whenever any
		// fragment is created.
		imm = (InputMethodManager) QuasatroApplication.get().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	protected abstract int getLayout();

	public Drawable getCanvasBackground()
	{
		return null;
	}

	public int getStatusBarColor()
	{
		return R.drawable.background_color;
	}

	public void setResetMode(boolean isResetMode)
	{
		resetMode = isResetMode;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Both onAttach overloads assign the same reference, so it does not matter whether the
		// platform calls one or both.
		this.communicator = (MainCommunicator) activity;
	}

	@Override
	public void onAttach(Context activity)
	{
		super.onAttach(activity);

		this.communicator = (MainCommunicator) activity;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View root = inflater.inflate(getLayout(), container, false);
		this.popper = root.findViewById(R.id.fragment_root_layout);
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		topToolbar = view.findViewById(R.id.top_toolbar);

		if (topToolbar != null)
		{
			topToolbar.setListener(this);
		}

		// getActivity() must be non-null here, which holds while the view is being created.
		drawerMenu = getActivity().findViewById(R.id.drawer_main);

		fragmentOverlay = view.findViewById(R.id.fragment_overlay);
	}

	public void onResume()
	{
		super.onResume();

		// Only the fragment on top changes the lock, so fragments lower in the stack cannot
		// override it.
		if (isTop())
		{
			drawerMenu.setDrawerLockMode(resetMode ? DrawerLayout.LOCK_MODE_UNDEFINED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	@Override
	public void onToolbarMenuClicked(MenuItem item)
	{
		L.i("onToolbarMenuClicked: " + getClass().getSimpleName());
	}

	@Override
	public void onTutorialClicked(int resIndex)
	{
		L.i("onTutorialClicked: " + getClass().getSimpleName());
		openTutorial(resIndex);
	}

	@Override
	public void onNavigationClicked()
	{
		L.i("onNavigationClicked: " + getClass().getSimpleName());
	}

	protected void openTutorial(int activeHelp)
	{
		try
		{
			Intent helpIntent = new Intent(getActivity(), HelpTools.class);
			helpIntent.putExtra("active_help", activeHelp);
			startActivity(helpIntent);
		} catch (Exception e)
		{
			L.e("openTutorial: " + e.getMessage());
		}
	}

	protected boolean isTop()
	{
		return (communicator != null && communicator.isTop(this));
	}

	/**
	 * Applies the same drawer-lock rule as onResume.
	 */
	public void onFragmentResume()
	{
		if (isTop())
		{
			drawerMenu.setDrawerLockMode(resetMode ? DrawerLayout.LOCK_MODE_UNDEFINED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void onFragmentPause()
	{
	}

	public void onDetach()
	{
		super.onDetach();
		this.communicator = null;
	}

	/**
	 * When a background layer exists, it first records undo: one CanvasLayerState for the current
	 * layer plus a CutState for every layer from 0 to layersCount-1. Then it installs a fresh
	 * Layer holding the image and fits it to the host's canvas frame. The result is null when
	 * there was no layer to replace.
	 */
	protected CombinedState addBackgroundImage(boolean transition, Image image)
	{
		CombinedState undo = null;

		if (QuasatroApplication.get().getCanvas().layer() != null)
		{
			undo = new CombinedState();
			undo.append(new CanvasLayerState(QuasatroApplication.get().getCanvas(), QuasatroApplication.get().getCanvas().layer()));

			for (int i = 0; i < QuasatroApplication.get().getCanvas().layersCount(); i++)
			{
				undo.append(new CutState(QuasatroApplication.get().getCanvas().layerAtIndex(i)));
			}
		}

		Layer newLayer = new Layer();
		QuasatroApplication.get().getCanvas().setLayer(newLayer);
		// The same index -2 goes to transformToRect below, so the image and the fit target the
		// same entry.
		QuasatroApplication.get().getCanvas().setLayerImage(-2, image);

		// Needs communicator, so this must run while attached.
		QuasatroApplication.get().getCanvas().transformToRect(-2, communicator.getCanvasFrame(), true);

		return undo;
	}

	/**
	 * Adds an ImageLayer at the index the canvas returns and records a CanvasState for undo before
	 * the image is set. If a background layer exists, the new layer is fitted into its bounds
	 * shrunk by a quarter on each side. For example, 400x300 bounds are inset by 100 and 75,
	 * leaving a centred 200x150 area, half the width and height.
	 */
	protected CombinedState addForegroundLayer(boolean transition, Image image)
	{
		ImageLayer layer = new ImageLayer();
		int index = QuasatroApplication.get().getCanvas().addLayer(layer);

		CombinedState undo = new CombinedState();
		undo.append(new CanvasState(QuasatroApplication.get().getCanvas(), layer));

		QuasatroApplication.get().getCanvas().setLayerImage(index, image);

		if (QuasatroApplication.get().getCanvas().layer() != null)
		{
			RectF bounds = QuasatroApplication.get().getCanvas().layer().boundingRect();
			bounds.inset(bounds.width() / 4, bounds.height() / 4);
			QuasatroApplication.get().getCanvas().transformToRect(index, bounds, true);
		}

		return undo;
	}

	/**
	 * Shows or hides the overlay, but showProgressLoader is called in both cases. Does nothing
	 * when the layout has no overlay.
	 */
	protected void disableUserInteraction(boolean disable, ProgressOverlay.ProgressLoaderType loaderType)
	{
		if (fragmentOverlay != null)
		{
			fragmentOverlay.setVisibility(disable ? View.VISIBLE : View.INVISIBLE);
			fragmentOverlay.showProgressLoader(loaderType);
		}
	}

	protected float displayHeight()
	{
		return QuasatroApplication.get().getResources().getDisplayMetrics().heightPixels;
	}

	protected float displayWidth()
	{
		return QuasatroApplication.get().getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Falls back to the platform default unless both an enter and an exit animator were set.
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		if (enterAnimator != null && exitAnimator != null)
		{
			return enter ? enterAnimator : exitAnimator;
		} else
			return super.onCreateAnimator(transit, enter, nextAnim);
	}

	public void setEnterFadeIn()
	{
		// Fades from 0.8 to 1 over the application's animationTime.
		enterAnimator = ObjectAnimator.ofFloat(this, "alpha", 0.8f, 1f);
		enterAnimator.setDuration(QuasatroApplication.get().animationTime());
	}

	public void setEnterRightIn()
	{
		// Slides from one full display width to the right back to 0.
		enterAnimator = ObjectAnimator.ofFloat(this, "translationX", displayWidth(), 0);
		enterAnimator.setDuration(QuasatroApplication.get().animationTime());
	}

	public void setEnterTopDown()
	{
		// Drops from one display height above the screen down to 0.
		enterAnimator = ObjectAnimator.ofFloat(this, "translationY", -displayHeight(), 0);
		enterAnimator.setDuration(QuasatroApplication.get().animationTime());
	}

	public void setExitFadeOut()
	{
		exitAnimator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.8f);
		exitAnimator.setDuration(QuasatroApplication.get().animationTime());
	}

	public void setExitRightOut()
	{
		// Mirrors setEnterRightIn, moving from 0 out to the full display width.
		exitAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, displayWidth());
		exitAnimator.setDuration(QuasatroApplication.get().animationTime());
	}

	public void setExitTopUp()
	{
		exitAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, -displayHeight());
		exitAnimator.setDuration(QuasatroApplication.get().animationTime());
	}

	public void setArgumentsBundle(Bundle argumentsBundle)
	{
		this.argumentsBundle = argumentsBundle;
	}

	public Bundle getArgumentsBundle()
	{
		return argumentsBundle;
	}

	protected void showKeyboard(View view)
	{
		try
		{
			// Focus is requested first so the view can receive the input method.
			view.requestFocus();
			// Failures, such as a null view, are only logged.
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} catch (Exception e)
		{
			L.e("Show keyboard error: " + e);
		}
	}

	protected void hideKeyboard()
	{
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the UI thread.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// The focused view is read when the 20 ms delay ends, not when hideKeyboard is
					// called. A null activity after detach throws here and is only logged.
					View view = getActivity().getCurrentFocus();

					if (view != null)
					{
						imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} catch (Exception e)
				{
					L.e("Hiding keyboard failed");
				}
			}
		}, 20);
	}

	public Animator getEnterAnimator()
	{
		return enterAnimator;
	}

	public Animator getExitAnimator()
	{
		return exitAnimator;
	}

	/**
	 * Empty hook; EditorFragment overrides it to refit and redraw its canvases.
	 */
	public void onLayoutChanged(RectF canvasFrame)
	{
	}
}
