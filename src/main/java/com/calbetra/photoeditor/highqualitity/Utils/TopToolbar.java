/*
 * Wraps a Toolbar, a slider and an optional help button in one inflated layout, configured from
 * the TopToolbarOptions XML attributes. The attribute constructor sets the title, navigation icon,
 * menu, slider range and start value, and tutorial id. All three click sources go to one
 * TopToolbarListener set through setListener. The stored title can be swapped for the current
 * slider number while the user drags, then brought back with restoreTitle.
 */
package com.calbetra.photoeditor.highqualitity.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.calbetra.photoeditor.highqualitity.General.QuasatroSlider;

import quasatro.R;

/**
 * Toolbar used for all editor option screen
 */
public class TopToolbar extends RelativeLayout {

    /**
     * Interface to send navigation, menu item and tutorial clicks
     */
    public interface TopToolbarListener {
        void onNavigationClicked();
        void onToolbarMenuClicked(MenuItem item);
        void onTutorialClicked(int tutorialId);
    }

    private Toolbar toolbar;
    private QuasatroSlider slider;
    private Handler sliderHandler;
    /**
     * Shared by the navigation, menu and help clicks; each click is null-checked, so clicks before
     * setListener is called are dropped.
     */
    private TopToolbarListener listener;
    /**
     * Base title, kept so restoreTitle can replace the slider number shown by setSliderValue.
     */
    private String title;
    /**
     * Screen width in pixels, read once in the constructor and used to turn pixel values into the
     * slider fraction.
     */
    private float displayWidth;
    /**
     * Tutorial id; -1, the attribute default, means no help button is shown.
     */
    private int tutorial;

    /**
     * Constructors
     */
    public TopToolbar(Context context) {
        // Inflates nothing and binds no views, so toolbar, slider and sliderHandler stay null;
        // only the attribute constructor sets them up.
        super(context, null);
    }

    public TopToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Get custom attributes
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.TopToolbarOptions, 0, 0);

        // Inflate the xml
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(com.calbetra.photoeditor.highqualitity.R.layout.view_top_toolbar, this, true);

        // Set title
        title = arr.getString(R.styleable.TopToolbarOptions_topTitle);

        // Toolbar
        toolbar = content.findViewById(com.calbetra.photoeditor.highqualitity.R.id.editor_toolbar);
        toolbar.setTitle(title);

        // Navigation icon and click listener
        Drawable navigationIcon = arr.getDrawable(R.styleable.TopToolbarOptions_topNavigationIcon);
        // Without a navigation icon attribute, no navigation click listener is installed either.
        if (navigationIcon != null) {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onNavigationClicked();
                    }
                }
            });
        }

        // Menu and click listener
        int menuResId = arr.getResourceId(R.styleable.TopToolbarOptions_topMenu, 0);
        // A menu id of 0 means the attribute is absent, so no menu is inflated.
        if (menuResId != 0) {
            toolbar.inflateMenu(menuResId);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    if (listener != null) {
                        listener.onToolbarMenuClicked(menuItem);
                    }
                    // Returning true marks the menu click as consumed, even when no listener is
                    // set.
                    return true;
                }
            });
        }

        // Get Screen width
        displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        // Slider
        slider = content.findViewById(com.calbetra.photoeditor.highqualitity.R.id.top_slider);
        int minVal = arr.getInteger(R.styleable.TopToolbarOptions_topSliderMin, 0);
        int maxVal = arr.getInteger(R.styleable.TopToolbarOptions_topSliderMax, 100);
        int startValue = arr.getInteger(R.styleable.TopToolbarOptions_topSliderDefault, 0);
        slider.setRange(minVal, maxVal);
        slider.setAbsValue(startValue);

        sliderHandler = new Handler();

        // Tutorial Id
        tutorial = arr.getInteger(R.styleable.TopToolbarOptions_topTutorial, -1);

        // Display help button if tutorial id exists
        if (tutorial >= 0) {
            ImageButton btnHelp = content.findViewById(com.calbetra.photoeditor.highqualitity.R.id.btn_tutorial);
            btnHelp.setVisibility(VISIBLE);
            btnHelp.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onTutorialClicked(tutorial);
                    }
                    // Tutorial statistics
                    StatisticsManager.addHelpStartedEvent(tutorial, false);
                }
            });
        }

        // Comes after the last attribute read, since a recycled TypedArray must not be read again.
        arr.recycle();
    }

    public void enableMenuItem(int itemId, boolean enabled) {
        Menu menu = toolbar.getMenu();
        MenuItem item = menu.findItem(itemId);
        // Ids not present in the inflated menu are silently ignored.
        if (item != null) {
            item.setEnabled(enabled);
        }
    }

    /**
     * Getters
     */
    public int getSliderMax() {
        return slider.getMaxValue();
    }

    public int getSliderMin() {
        return slider.getMinValue();
    }

    public int getSliderValue() { return slider.getCurrent(); }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public int getTutorial() {
        return tutorial;
    }

    /**
     * Reset to base title
     */
    public void restoreTitle() {
        toolbar.setTitle(title);
    }

    /**
     * Add listener shared between navigation click, menu item click and tutorial click
     */
    public void setListener(TopToolbarListener listener) {
        this.listener = listener;
    }

    public void setSliderAbsValue(float value) {
        // Cancels anything pending on the slider handler before setting the absolute value, so a
        // queued update cannot override it.
        sliderHandler.removeCallbacksAndMessages(null);
        slider.setAbsValue(value);
    }

    public void setSliderRange(int min, int max) {
        slider.setRange(min, max);
    }

    /**
     * Slider update, scaled by the display width
     * @param value Slider new value
     */
    public void setSliderValue(float value) {
        sliderHandler.removeCallbacksAndMessages(null);
        // Divides a pixel value by the screen width; for example, 540 on a 1080-pixel-wide screen
        // gives 0.5. The title then shows the slider's current value until restoreTitle or
        // setTitle is called.
        slider.setValue(value / displayWidth);
        toolbar.setTitle(String.valueOf(slider.getCurrent()));
    }

    /**
     * Change main title
     */
    public void setTitle(String title) {
        // Also updates the stored base title, so a later restoreTitle returns to this text.
        this.title = title;
        toolbar.setTitle(title);
    }

    /**
     * Set the toolbar title color.
     * @param resId a color resource id
     */
    public void setTitleTextColor(int resId) {
        // Takes a color resource id, not a color value, and resolves it against this view's
        // context.
        toolbar.setTitleTextColor(ContextCompat.getColor(getContext(), resId));
    }

    public void setTutorial(int tutorialId) {
        tutorial = tutorialId;
    }
}
