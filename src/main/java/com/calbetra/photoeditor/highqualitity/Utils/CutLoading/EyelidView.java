/*
 * Draws a filled rectangle from the top of the view down to progress times its height, and only
 * while loading. One ValueAnimator runs from 0 to 1 over 1000 ms and then reverses once, so each
 * start gives a 2000 ms close and open. When fromFull is set, the value is inverted, so the lid
 * starts closed, opens and closes again. startLoading and resetAnimator restart the animator from
 * its first frame, and stopLoading cancels it and clears the drawing.
 */
package com.calbetra.photoeditor.highqualitity.Utils.CutLoading;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Eyelid of the cat loader: a lid of one colour closing over the eye from the top. One blink
 * (close and open, or open and close when starting full) takes the 2000 ms of a cat turn.
 */
public class EyelidView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private boolean fromFull;
    private boolean loading;
    // 0 = open, 1 = closed
    private float progress;

    public EyelidView(Context context, AttributeSet attrs) {
        super(context, attrs);
        animator = ValueAnimator.ofFloat(0f, 1f);
        // Half a turn one way, half a turn back.
        animator.setDuration(1000);
        // A repeat count of 1 means one extra run, played in reverse by the mode below.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // An animated value of 0.25 gives progress 0.25, or 0.75 when starting full.
                progress = fromFull ? 1f - value : value;
                invalidate();
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loading) {
            // For a height of 200 and progress 0.5, the lid covers the top 100 px.
            canvas.drawRect(0, 0, getWidth(), getHeight() * progress, paint);
        }
    }

    /**
     * Restarts the blink from its first frame; ViewCatLoading calls it on every turn.
     */
    public void resetAnimator() {
        // Does nothing when not loading, so turns after stopLoading do not bring the lid back.
        if (loading) {
            animator.cancel();
            animator.start();
        }
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setFromFull(boolean fromFull) {
        this.fromFull = fromFull;
        // The view is not invalidated here, so the new starting state shows from the next frame
        // the animator draws.
        progress = fromFull ? 1f : 0f;
    }

    public void startLoading() {
        loading = true;
        // The animator is cancelled first, so a blink that is still running restarts from its
        // first frame.
        animator.cancel();
        animator.start();
    }

    public void stopLoading() {
        loading = false;
        animator.cancel();
        // The redraw skips the rectangle now that loading is false, which erases the lid.
        invalidate();
    }
}
