/*
 * A full-screen overlay that blocks touches while work runs and shows one loader: a circular
 * spinner, a cat view, or a linear bar drawn by CutProgressDrawer. startProgressTracker makes it
 * visible, picks the loader and starts polling a ProgressProvider every 100 ms on a Handler.
 * Between real updates the shown value creeps forward and is capped at 97 until the provider
 * reports 100. Then the loader and overlay are hidden and the provider is notified. onDraw also
 * paints any added QuasatroDrawables and schedules the next redraw from their requested intervals.
 */
package com.calbetra.photoeditor.highqualitity.Overlays;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.R;

import java.util.ArrayList;

import us.quasatro.utils.L;

public class ProgressOverlay extends RelativeLayout{
    private final int PROGRESS_CHECK_MS = 100;
    private final int PROGRESS_TO_HANG_ON = 97;
    private final float PROGRESS_VELOCITY = 0.001f;
    protected CutProgressDrawer progressDrawer;
    private Handler progressHandler;
    private ArrayList<QuasatroDrawable> drawables;
    private int lastProgress;
    private long progressTimeStart;
    public enum ProgressLoaderType {
        NONE,
        CIRCULAR,
        LINEAR,
        CAT
    }
    public interface ProgressProvider{
        public int getProgress();
        public void onProgressTrackFinished();
    }
    public ProgressOverlay(Context context, AttributeSet attrs){
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_fragment_overlay, this, true);
        drawables = new ArrayList<QuasatroDrawable>();
        // Layouts skip onDraw by default, and the drawables would never be painted without this
        // call.
        setWillNotDraw(false);
        progressHandler = new Handler();
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch, so views beneath the overlay cannot be used while it is
                // shown.
                return true;
            }
        });
    }
    public ProgressOverlay(Context context){
        super(context, null);
    }
    private void trackProgress(final ProgressProvider progressProvider){
        try {
            int progress = progressProvider.getProgress();
            // The creep clock restarts only when the provider's value rises above what is already
            // displayed, so the bar never jumps backward after creeping ahead.
            if (progress != lastProgress && progress > getProgress() * 100.0f) {
                // progress changed from last time
                lastProgress = progress;
                progressTimeStart = System.currentTimeMillis();
            }
            // The value creeps at 1 percent per second: with lastProgress 40 and 3000 ms elapsed,
            // 0.001 × 3000 = 3, giving 43.
            int hangProgress = (int)(PROGRESS_VELOCITY * (System.currentTimeMillis() - progressTimeStart));
            hangProgress += lastProgress;
            if (progress < 100) {
                if (hangProgress > PROGRESS_TO_HANG_ON) {
                    hangProgress = PROGRESS_TO_HANG_ON;
                }
            } else {
                hangProgress = 100;
            }
            setProgress(hangProgress / 100f);
            if (progress < 100) {
                // The next poll is only scheduled while work is unfinished. An exception also ends
                // polling, because it skips the repost and is only logged.
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        trackProgress(progressProvider);
                    }
                }, PROGRESS_CHECK_MS);
            } else {
                showProgressLoader(ProgressLoaderType.NONE);
                setVisibility(View.INVISIBLE);
                progressProvider.onProgressTrackFinished();
            }
        } catch (Exception e){
            L.e("Cut progressTracker: " + e.getMessage());
        }
    }
    public void addDrawable(QuasatroDrawable drawable){
        drawables.add(drawable);
        invalidate();
    }
    public void cancelProgressTracker(){
        progressHandler.removeCallbacksAndMessages(null);
    }
    public float getProgress(){
        // Returns 0 when no linear drawer has been created, so the first comparison in
        // trackProgress accepts any positive value.
        return progressDrawer != null ? progressDrawer.getProgress() : 0;
    }
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        // Uses the smallest nonzero interval any drawable asks for. If all return 0, MAX_VALUE is
        // posted, which pushes the next timed redraw far into the future.
        int optimalReDraw = Integer.MAX_VALUE;
        for(QuasatroDrawable drawable : drawables){
            int redraw = drawable.draw(canvas);
            if(0 == redraw) continue;
            if(redraw < optimalReDraw) optimalReDraw = redraw;
        }
        postInvalidateDelayed(optimalReDraw);
    }
    public void setProgress(float progress){
        if(null != progressDrawer){ //assume if this exists we need to use this progress
            progressDrawer.setProgress(progress);
        }
        invalidate();
    }

    public void showProgressLoader(ProgressLoaderType loaderType){
        // Resets to a known state: removes all drawables and hides both view loaders, with the
        // spinner tinted white, before showing only the requested one. NONE leaves everything
        // hidden.
        drawables.clear();

        // CIRCULAR LOADER
        View loader = findViewById(R.id.load_progress_circular);
        loader.setVisibility(View.INVISIBLE);
        ProgressBar loaderToChangeColor = (ProgressBar)findViewById(R.id.load_progress_circular_internal);
        loaderToChangeColor.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // CAT LOADER
        findViewById(R.id.load_progress_cat).setVisibility(View.INVISIBLE);

        // SHOW LOADER
        if(ProgressLoaderType.CIRCULAR == loaderType){
            loader = findViewById(R.id.load_progress_circular);
            loader.setVisibility(View.VISIBLE);
        } else if(ProgressLoaderType.LINEAR == loaderType){
            // A fresh drawer is created each time LINEAR is chosen, and setProgress and
            // getProgress use it from then on.
            progressDrawer = new CutProgressDrawer(this);
            addDrawable(progressDrawer);
        } else if(ProgressLoaderType.CAT == loaderType){
            findViewById(R.id.load_progress_cat).setVisibility(View.VISIBLE);
        }

        invalidate();
    }
    public void startProgressTracker(final ProgressLoaderType loaderType, final ProgressProvider progressProvider){
        setVisibility(View.VISIBLE);
        showProgressLoader(loaderType);
        // The baseline is reset before the first poll so the creep starts from 0 at the current
        // time.
        lastProgress = 0;
        progressTimeStart = System.currentTimeMillis();
        trackProgress(progressProvider);
    }
}
