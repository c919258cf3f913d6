/*
 * A RelativeLayout laid over the editor that paints a list of QuasatroDrawable items on itself and
 * passes its touches to the owning EditorFragment. Touches are ignored until setOwner runs.
 * setOwner creates the UIInteraction and installs the touch listener. When the owner implements
 * Revertible, it also inflates undo and redo buttons, and updateRevertible keeps their state in
 * step with the owner's history. While a finger is down, the overlay can hide its children and
 * stop its own drawing. A drawable can ask for a repeat draw through the delay it returns.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.Base.EditorFragment;
import com.calbetra.photoeditor.highqualitity.General.UIInteraction;

import java.util.ArrayList;

import quasatro.R;

import us.quasatro.utils.L;

public class CanvasOverlay extends RelativeLayout {

    /**
     * Implemented by an owner fragment that keeps an edit history; the overlay only queries it and
     * triggers undo or redo.
     */
    public interface Revertible {
        boolean canUndo();
        boolean canRedo();

        void onUndo();
        void onRedo();
    }

    /**
     * Painted in insertion order on every draw, so later entries cover earlier ones.
     */
    private ArrayList<QuasatroDrawable> drawables;
    private boolean autoHideChildren;

    private UIInteraction touchManager;
    private EditorFragment owner;

    private ImageButton btnUndo;
    private ImageButton btnRedo;

    public CanvasOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverlayOptions, 0, 0);

        // Children auto-hide during touches unless the attribute says false.
        autoHideChildren = a.getBoolean(R.styleable.OverlayOptions_autoHideChildren, true);
        a.recycle();

        drawables = new ArrayList<>();

        // This is required to enable onDraw call on container
        setWillNotDraw(false);
    }

    /**
     * With false, every child except a LayerRemover becomes GONE. With true, GONE children become
     * VISIBLE and any other child becomes GONE. The undo and redo buttons may therefore come back
     * VISIBLE, and updateRevertible, which runs after this on ACTION_UP, resets them.
     */
    private void showChildren(boolean val) {
        for (int i = 0; i < this.getChildCount(); ++i) {
            if (!(getChildAt(i) instanceof  LayerRemover))
                getChildAt(i).setVisibility(val && (View.GONE == getChildAt(i).getVisibility()) ? View.VISIBLE : View.GONE);
        }
    }

    public void addDrawable(QuasatroDrawable drawable) {
        drawables.add(drawable);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The shortest non-zero delay wins; drawables that return 300 and 0 give 300. If every
        // drawable returns 0, the delay stays at Integer.MAX_VALUE, so in effect no repeat draw
        // follows.
        int delayMs = Integer.MAX_VALUE;
        for (QuasatroDrawable drawable : drawables) {
            int drawableDelayMs = drawable.draw(canvas);
            if (drawableDelayMs != 0 && drawableDelayMs < delayMs) {
                delayMs = drawableDelayMs;
            }
        }

        // Consider repeating this draw if needed
        postInvalidateDelayed(delayMs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Remove the first LayerRemover child
        for (int i = 0; i < getChildCount(); ++i) {
            // Each size change removes at most one LayerRemover, the first one found.
            if (getChildAt(i) instanceof LayerRemover) {
                removeView(getChildAt(i));
                break;
            }
        }
    }

    public void removeDrawable(QuasatroDrawable drawable) {
        if (drawables.contains(drawable)) {
            drawables.remove(drawable);
            invalidate();
        }
    }

    /**
     * Until this runs, owner and touchManager are null.
     */
    public void setOwner(EditorFragment fragment) {
        this.owner = fragment;

        if (owner instanceof Revertible) {
            // Inflating with this view as root makes the history layout a child of the overlay, so
            // showChildren hides and shows it as well.
            inflate(getContext(), com.calbetra.photoeditor.highqualitity.R.layout.view_main_history, this);

            btnUndo = (ImageButton)findViewById(com.calbetra.photoeditor.highqualitity.R.id.btn_history_undo);
            btnUndo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Revertible)owner).onUndo();
                    // Button state is refreshed after the history step so that the buttons reflect
                    // the new position.
                    updateRevertible();
                    owner.redraw();
                }
            });

            btnRedo = (ImageButton)findViewById(com.calbetra.photoeditor.highqualitity.R.id.btn_history_redo);
            btnRedo.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Revertible)owner).onRedo();
                    updateRevertible();
                    owner.redraw();
                }
            });
            // Both buttons stay hidden until updateRevertible finds something to undo or redo.
            btnUndo.setVisibility(View.INVISIBLE);
            btnRedo.setVisibility(View.INVISIBLE);
        }

        touchManager = new UIInteraction(owner);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    touchManager.updateEvent(event);
                    owner.redraw();

                    // While a finger is down, the overlay's own drawing and its children are
                    // hidden; both come back on ACTION_UP or ACTION_CANCEL.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (autoHideChildren) {
                            // Turning drawing off suppresses onDraw, so the drawables disappear
                            // for the length of the touch.
                            setWillNotDraw(true);
                            showChildren(false);
                        }
                    } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {
                        if (autoHideChildren) {
                            showChildren(true);
                            setWillNotDraw(false);
                        }
                        // Runs at every gesture end, whether or not autoHideChildren is set.
                        updateRevertible();
                    }
                } catch (Exception ex) {
                    L.e("Touch: " + ex.getMessage());
                }

                // Consumes every event, including one whose handling threw, so that the gesture's
                // later events keep arriving.
                return true;
            }
        });
    }

    public void updateRevertible() {
        if (owner instanceof Revertible) {
            boolean canUndo = ((Revertible)owner).canUndo();
            boolean canRedo = ((Revertible)owner).canRedo();

            // Both buttons are hidden only when nothing can be undone and nothing redone.
            // Otherwise both are shown, and the unavailable one is made unclickable and drawn
            // grey.
            if (!canRedo && !canUndo) {
                btnUndo.setVisibility(View.INVISIBLE);
                btnRedo.setVisibility(View.INVISIBLE);
            } else {
                btnUndo.setVisibility(View.VISIBLE);
                btnRedo.setVisibility(View.VISIBLE);

                btnUndo.setClickable(canUndo);
                btnRedo.setClickable(canRedo);

                // One matrix serves both buttons; setSaturation overwrites it, and each
                // ColorMatrixColorFilter copies the matrix when it is created.
                ColorMatrix colorMatrix = new ColorMatrix();
                colorMatrix.setSaturation(canUndo ? 1.0f : 0.0f);
                btnUndo.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                colorMatrix.setSaturation(canRedo ? 1.0f : 0.0f);
                btnRedo.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            }
        }
    }
}
