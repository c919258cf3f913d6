/*
 * Tool screens that edit and draw a working canvas. onViewCreated lets the subclass pick its
 * canvases from the shared application canvas, then wires the canvas overlay and an optional
 * toolbar built from overridable hooks. Resume, layout changes and enter animations show the
 * toolbars; when this fragment is on top, showToolbars fits the work canvas and any const canvas
 * to the host's canvas frame and redraws through the communicator. Pausing hides the overlay and
 * toolbars. For tools that implement Pickable, taps select a layer, keep both canvases' active
 * index in step and notify the tool.
 */
package com.calbetra.photoeditor.highqualitity.Base;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.calbetra.photoeditor.highqualitity.General.HomeFragment;
import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;
import com.calbetra.photoeditor.highqualitity.General.Validator;
import com.calbetra.photoeditor.highqualitity.Overlays.CanvasOverlay;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbar;
import com.calbetra.photoeditor.highqualitity.Toolbars.QuasatroToolbarItem;
import com.calbetra.photoeditor.highqualitity.Utils.Popper;

import java.util.List;

import us.quasatro.canvas.Canvas;
import us.quasatro.canvas.LayerType;
import us.quasatro.canvas.Renderer;
import us.quasatro.utils.L;

/**
 * Base for canvas tools. initCanvases must set quasatroCanvas, because showToolbars and redraw
 * use it. The layout must contain canvas_overlay, which is used unchecked.
 */
public abstract class EditorFragment extends BaseFragment implements QuasatroToolbar.QuasatroToolbarListener, UIInteraction.OnTap1Listener
{
	/**
	 * The canvas that redraw sends to the host and that showToolbars refits.
	 */
	protected Canvas quasatroCanvas;
	/**
	 * Optional second canvas; when set, it receives the same refit and active-index changes as
	 * quasatroCanvas.
	 */
	protected Canvas constCanvas;

	/**
	 * Holds the pending delayed overlay reveal; onFragmentResume clears it before scheduling a new
	 * one.
	 */
	protected Handler showHandler;

	protected CanvasOverlay canvasOverlay;
	protected QuasatroToolbar quasatroToolbar;

	@Override
	public Drawable getCanvasBackground()
	{
		return new ColorDrawable(Color.BLACK);
	}

	/**
	 * Shows the popper on enter and hides it on exit, then lets BaseFragment choose the animator.
	 */
	@Override
	public Animator onCreateAnimator(int transit, boolean enter, int nextAnim)
	{
		if (enter)
		{
			popper.show(0, 0, null);
		} else
		{
			popper.hide(null);
		}

		return super.onCreateAnimator(transit, enter, nextAnim);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Called before canvasOverlay and quasatroToolbar are looked up, so they are still null
		// inside initCanvases.
		initCanvases(QuasatroApplication.get().getCanvas());

		canvasOverlay = view.findViewById(R.id.canvas_overlay);
		canvasOverlay.setOwner(this);

		quasatroToolbar = view.findViewById(R.id.quasatro_toolbar);

		if (quasatroToolbar != null)
		{
			// Toolbar content comes from the subclass hooks; by default the items are null and no
			// item is selected.
			quasatroToolbar.init(getToolbarItems(getActivity()), getToolbarSelectedItem(), getToolbarCustomKey(), getToolbarAutoScroll());
			quasatroToolbar.setClickListener(this);
		}
	}

	@Override
	public void onFragmentResume()
	{
		super.onFragmentResume();

		showToolbars();

		if (isTop())
		{
			communicator.setCanvasBackground(getCanvasBackground());
		}

		// Cancelling earlier callbacks keeps repeated resumes from stacking several reveals.
		if (showHandler != null)
		{
			showHandler.removeCallbacksAndMessages(null);
		}

		showHandler = new Handler();

		showHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				// isTop is checked again because another fragment may be on top by the time the
				// delay ends.
				if (isTop())
				{
					canvasOverlay.setVisibility(View.VISIBLE);
				}
			}
		}, 2 * QuasatroApplication.get().animationTime());
	}

	@Override
	public void onLayoutChanged(RectF canvasFrame)
	{
		super.onLayoutChanged(canvasFrame);
		showToolbars();
	}

	@Override
	public void onFragmentPause()
	{
		super.onFragmentPause();
		canvasOverlay.setVisibility(View.INVISIBLE);
		hideToolbars(null);
	}

	public void onResume()
	{
		super.onResume();
		showToolbars();

		if (isTop())
		{
			communicator.setCanvasBackground(getCanvasBackground());
		}
	}

	protected void showToolbars()
	{
		if (isTop())
		{
			popper.show(0, 0, null);

			canvasOverlay.updateRevertible();
			canvasOverlay.invalidate();
			// Both canvases are fitted to the same frame so they stay aligned on screen.
			quasatroCanvas.transformToRect(-1, communicator.getCanvasFrame(), true);

			if (constCanvas != null)
			{
				constCanvas.transformToRect(-1, communicator.getCanvasFrame(), true);
			}

			redraw();
		}
	}

	protected void hideToolbars(Popper.ToolbarAnimationListener listener)
	{
		popper.hide(listener);
	}

	protected String getToolbarCustomKey()
	{
		return getClass().getSimpleName();
	}

	protected int getToolbarSelectedItem()
	{
		return -1;
	}

	protected boolean getToolbarAutoScroll()
	{
		return false;
	}

	@Override
	public void onToolbarItemSelected(QuasatroToolbarItem toolbarItem, int position, int lastPosition)
	{
	}

	protected List<QuasatroToolbarItem> getToolbarItems(Context context)
	{
		return null;
	}

	/**
	 * Builds the tool through its public no-argument constructor and sets fade-in and fade-out
	 * animators. Any failure, including a class that is not an EditorFragment, is logged and
	 * returns null.
	 */
	public static EditorFragment newInstance(Class fragment)
	{
		try
		{
			EditorFragment editor = (EditorFragment) fragment.getConstructor().newInstance();
			editor.setEnterFadeIn();
			editor.setExitFadeOut();
			return editor;
		} catch (Exception e)
		{
			L.e("Editor new instance: " + e.getMessage());
			return null;
		}
	}

	protected abstract void initCanvases(Canvas canvas);

	protected abstract int getToolID();

	public Canvas getWorkCanvas()
	{
		return quasatroCanvas;
	}

	public void redraw()
	{
		// Does nothing while detached.
		if (communicator != null)
		{
			communicator.drawCanvas(quasatroCanvas);
		}
	}

	@Override
	public void onTap1(PointF point)
	{
		if (this instanceof Pickable)
		{
			int index = quasatroCanvas.activeIndex();
			int pick = Renderer.layerAtPoint(quasatroCanvas, point);
			int finalIndex = Validator.validateLayerSelect(quasatroCanvas, getToolID(), pick);

			if (this instanceof HomeFragment)
			{
				// Only HomeFragment names the hit: -1 gives Background; otherwise the layer's type
				// chooses Text or Foreground.
				communicator.showMessage(pick == -1 ? getString(R.string.Background) : getString(quasatroCanvas.layerAtIndex(pick).getType() == LayerType.text ? R.string.Text : R.string.Foreground));
			}

			if (finalIndex != index)
			{
				quasatroCanvas.setActiveIndex(finalIndex);

				if (constCanvas != null)
				{
					constCanvas.setActiveIndex(finalIndex);
				}
			}

			((Pickable) this).onActiveChanged(finalIndex, index);
		}
	}
}
