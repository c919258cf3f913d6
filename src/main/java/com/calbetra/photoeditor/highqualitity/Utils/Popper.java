/*
 * Slides two groups of child views vertically so that one chosen view per group rests at offset 0
 * while the others are pushed off. initViews must run first: it looks up the views by id and parks
 * each one either at its hidden offset (topMaxSize up, bottomMaxSize down) or at 0. show and hide
 * then collect ObjectAnimators through getHideStuff, which counts a view as visible exactly when
 * its translationY is 0. runAnimators plays those animators together and tells the optional
 * listener when they end.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.General.QuasatroApplication;

import java.util.ArrayList;

import quasatro.R;

public class Popper extends RelativeLayout {
    private ArrayList<View> topArray;
    private ArrayList<View> bottomArray;
    private float topMaxSize;
    private float bottomMaxSize;

    /**
     * Index in the top id array that starts visible; the default -1 matches no index, so every top
     * view then starts hidden.
     */
    private int defaultTop;
    private int defaultBottom;

    public Popper(Context context) {
        super(context);
    }

    public Popper(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedConstructor(context, attrs);
    }

    /**
     * Dimensions are read as pixel sizes, defaulting to 0; the TypedArray is recycled only after
     * all four values are read.
     */
    private void sharedConstructor(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PopperOptions, 0, 0);

        defaultTop = typedArray.getInteger(R.styleable.PopperOptions_popperDefaultTop, -1);
        defaultBottom = typedArray.getInteger(R.styleable.PopperOptions_popperDefaultBottom, -1);
        topMaxSize = typedArray.getDimensionPixelSize(R.styleable.PopperOptions_popperMaxTop, 0);
        bottomMaxSize = typedArray.getDimensionPixelSize(R.styleable.PopperOptions_popperMaxBottom, 0);

        typedArray.recycle();
    }

    public Popper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedConstructor(context, attrs);
    }

    /**
     * Index i here is the position that show later uses for each group. Offsets are set at once,
     * with no animation.
     */
    public void initViews(int[] topChildren, int[] bottomChildren) {
        topArray = new ArrayList<>();
        for (int i = 0; i < topChildren.length; i++) {
            topArray.add(findViewById(topChildren[i]));
            if (i != defaultTop) {
                topArray.get(i).setTranslationY(-topMaxSize);
            } else {
                topArray.get(i).setTranslationY(0);
            }
        }

        bottomArray = new ArrayList<>();
        for (int i = 0; i < bottomChildren.length; i++) {
            bottomArray.add(findViewById(bottomChildren[i]));
            bottomArray.get(i).setTranslationY(bottomMaxSize);
            if (i != defaultBottom) {
                bottomArray.get(i).setTranslationY(bottomMaxSize);
            } else {
                bottomArray.get(i).setTranslationY(0);
            }
        }
    }

    /**
     * Each view sitting exactly at 0 gets an animator to its hidden offset, except at the index
     * passed for its group; -1 skips none. A view caught mid-animation has a nonzero offset and is
     * left out. A group still null before initViews adds nothing.
     */
    private ArrayList<ObjectAnimator> getHideStuff(int topPosition, int bottomPosition) {
        ArrayList<ObjectAnimator> toHide = new ArrayList<>();

        if (topArray != null) {
            for (int i = 0; i < topArray.size(); i++) {
                if (0 == topArray.get(i).getTranslationY() && topPosition != i) {
                    toHide.add(ObjectAnimator.ofFloat(topArray.get(i),
                            "translationY", 0, -topMaxSize));
                }
            }
        }
        if (bottomArray != null) {
            for (int i = 0; i < bottomArray.size(); i++) {
                if (0 == bottomArray.get(i).getTranslationY() && bottomPosition != i) {
                    toHide.add(ObjectAnimator.ofFloat(bottomArray.get(i),
                            "translationY", 0, bottomMaxSize));
                }
            }
        }

        return toHide;
    }

    /**
     * All animators share one duration: shortAnimationTime when a listener is given, animationTime
     * otherwise. An empty list starts nothing, so the listener is then never called.
     */
    private void runAnimators (ArrayList<ObjectAnimator> toRun, final ToolbarAnimationListener listener) {
        if (toRun.size() > 0) {
            ObjectAnimator[] objectAnimatorArray = toRun.toArray(new ObjectAnimator[toRun.size()]);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimatorArray);
            animatorSet.setDuration(listener != null ? QuasatroApplication.get().shortAnimationTime() : QuasatroApplication.get().animationTime());
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (listener != null) {
                        listener.onToolbarAnimated();
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }

                @Override
                public void onAnimationStart(Animator animator) {

                }
            });
            animatorSet.start();
        }
    }

    /**
     * Runs only when initViews gave both groups at least one view.
     */
    public void hide(ToolbarAnimationListener toolbarAnimationListener) {
        if (topArray != null && topArray.size() > 0 && bottomArray != null && bottomArray.size() > 0) {
            ArrayList<ObjectAnimator> toRun = getHideStuff(-1, -1);
            runAnimators(toRun, toolbarAnimationListener);
        }
    }

    /**
     * Example: with top view 0 visible, show(2, ...) slides view 0 from 0 to -topMaxSize and view
     * 2 from -topMaxSize to 0 in the same set. A target already at 0 gets no animator and is also
     * excluded from hiding, so it stays put.
     */
    public void show(int topPosition, int bottomPosition, final ToolbarAnimationListener listener) {
        ArrayList<ObjectAnimator> toRun = getHideStuff(topPosition, bottomPosition);
        if (topArray != null && topArray.size() > 0 && 0 != topArray.get(topPosition).getTranslationY()) {
            toRun.add(ObjectAnimator.ofFloat(topArray.get(topPosition),
                    "translationY", -topMaxSize, 0));
        }

        if (bottomArray != null && bottomArray.size() > 0 && 0 != bottomArray.get(bottomPosition).getTranslationY()) {
            toRun.add(ObjectAnimator.ofFloat(bottomArray.get(bottomPosition),
                    "translationY", bottomMaxSize, 0));
        }

        runAnimators(toRun, listener);
    }

    public interface ToolbarAnimationListener {
        void onToolbarAnimated();
    }
}
