/*
 * Shows an animated loading graphic made of a rotating part, two rotating eyes and two eyelid
 * views, all inflated from one layout. The constructors call init, which inflates the layout and
 * has initViews build three identical endless rotations and bind the child views. Once the view
 * gets a size, startDrawing attaches the rotations and starts both eyelids. Each repeat of the
 * main rotation restarts the eyelid animators, and detaching from the window resets and detaches
 * everything.
 */
package com.calbetra.photoeditor.highqualitity.Utils.CutLoading;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.R;

/**
 * custom loading view for Cat
 */
public class ViewCatLoading extends RelativeLayout {

    /**
     * Each rotated view gets its own Animation instance, so clearView can reset each one and clear
     * it from its own view.
     */
    private Animation operatingAnim, eyeLeftAnim, eyeRightAnim;
    private View mouse, eyeLeft, eyeRight;
    private EyelidView eyelidLeft, eyelidRight;

    public ViewCatLoading(Context context) {
        super(context);
        init(context);
    }

    public ViewCatLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewCatLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ViewCatLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Only onAnimationRepeat acts: every 2000 ms cycle of operatingAnim restarts both eyelid
     * animators, keeping them in step with the turn.
     */
    private Animation.AnimationListener animateOperating() {
        return new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                eyelidLeft.resetAnimator();
                eyelidRight.resetAnimator();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        };
    }

    /**
     * Resets the three rotations to their start state, detaches them from their views and stops
     * both eyelids, so nothing keeps animating after the view leaves the window.
     */
    private void clearView() {
        operatingAnim.reset();
        eyeLeftAnim.reset();
        eyeRightAnim.reset();
        mouse.clearAnimation();
        eyeLeft.clearAnimation();
        eyeRight.clearAnimation();
        eyelidLeft.stopLoading();
        eyelidRight.stopLoading();
    }

    private void init(Context context) {
        // Returns early once the child views are bound, so a second call neither inflates the
        // layout again nor rebuilds the animations.
        if (mouse != null)
            return;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_cat_loading, this, true);

        initViews(view);
    }

    private void initViews(View view) {
        // Going from 360 to 0 degrees turns the view counterclockwise, with the pivot at half its
        // own width and height (its center), one full turn every 2000 ms.
        operatingAnim = new RotateAnimation(360.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        // The turn repeats until it is cleared.
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setDuration(2000L);

        eyeLeftAnim = new RotateAnimation(360.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        eyeLeftAnim.setRepeatCount(Animation.INFINITE);
        eyeLeftAnim.setDuration(2000L);

        eyeRightAnim = new RotateAnimation(360.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        eyeRightAnim.setRepeatCount(Animation.INFINITE);
        eyeRightAnim.setDuration(2000L);

        // One linear interpolator keeps the speed constant, so each repeat joins the previous turn
        // without easing in or out.
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        eyeLeftAnim.setInterpolator(lin);
        eyeRightAnim.setInterpolator(lin);

        this.mouse = view.findViewById(R.id.mouse);
        this.eyeLeft = view.findViewById(R.id.eye_left);
        this.eyeRight = view.findViewById(R.id.eye_right);
        this.eyelidLeft = view.findViewById(R.id.eyelid_left);
        this.eyelidLeft.setColor(Color.parseColor("#d0ced1"));
        this.eyelidLeft.setFromFull(true);
        this.eyelidRight = view.findViewById(R.id.eyelid_right);
        this.eyelidRight.setColor(Color.parseColor("#d0ced1"));
        this.eyelidRight.setFromFull(true);
        // The listener sits only on operatingAnim; all three rotations share the same 2000 ms
        // duration, so its repeat marks each cycle.
        this.operatingAnim.setAnimationListener(animateOperating());
    }

    /**
     * Uses setAnimation, which schedules each rotation on its view rather than starting it at
     * once; the same animation objects are reattached on every call.
     */
    private void startDrawing() {
        this.mouse.setAnimation(this.operatingAnim);
        this.eyeLeft.setAnimation(this.eyeLeftAnim);
        this.eyeRight.setAnimation(this.eyeRightAnim);
        this.eyelidLeft.startLoading();
        this.eyelidRight.startLoading();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        clearView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startDrawing();
    }


}
