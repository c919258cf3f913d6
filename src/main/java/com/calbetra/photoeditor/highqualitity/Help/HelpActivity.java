/*
 * Hosts the in-app tutorial pages in a swipeable pager, showing either all six tutorials or only
 * the one named by the launching intent. onCreate reads the requested tutorial, wires the close
 * button and builds the pager. After that, page changes drive each HelpBaseFragment through a
 * fixed restart sequence: removeAll on every page, then initFilteringTask, resetHelp and
 * initEventList on the newly shown one. The same sequence reruns on the visible page when the
 * activity returns from being stopped, and page selections and swipe starts are reported to
 * StatisticsManager.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.calbetra.photoeditor.highqualitity.Base.QuasatroActivity;
import com.calbetra.photoeditor.highqualitity.R;
import com.calbetra.photoeditor.highqualitity.Utils.StatisticsManager;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class HelpActivity extends QuasatroActivity {

    /**
     * Tutorial to show alone, compared against the R.integer.tutorial_* values; -1, the intent
     * default, means show every page.
     */
    private int active = -1;

    protected Toolbar topToolbar;

    private ViewPager viewpager;

    private HelpViewPagerAdapter viewPagerAdapter;

    /**
     * Must run after setContentView, since it looks up the pager and indicator views. The titles
     * array always holds six entries, even when only one fragment is built.
     */
    private void updateScreen() {
        String[] titles = new String[]{
                "help_cut_select", "help_cut_correct", "help_blur", "help_gray", "help_adjust", "help_shadow"};

        int pageCount;

        ArrayList<Fragment> fragments = new ArrayList<>();

        // With no requested tutorial all six pages are built and pageCount is 6. Otherwise only
        // the matching page is built and pageCount is 1.
        if (active == -1) {
            pageCount = 6;
            fragments.add(new HelpCutSelect());
            fragments.add(new HelpCutCorrect());
            fragments.add(new HelpBlur());
            fragments.add(new HelpGray());
            fragments.add(new HelpAdjust());
            fragments.add(new HelpShadow());
        } else {
            if (active == getResources().getInteger(R.integer.tutorial_cut_select)) {
                fragments.add(new HelpCutSelect());
            } else if (active == getResources().getInteger(R.integer.tutorial_cut_correct)) {
                fragments.add(new HelpCutCorrect());
            } else if (active == getResources().getInteger(R.integer.tutorial_blur)) {
                fragments.add(new HelpBlur());
            } else if (active == getResources().getInteger(R.integer.tutorial_gray)) {
                fragments.add(new HelpGray());
            } else if (active == getResources().getInteger(R.integer.tutorial_adjust)) {
                fragments.add(new HelpAdjust());
            } else if  (active == getResources().getInteger(R.integer.tutorial_shadow)) {
                fragments.add(new HelpShadow());
            }
            pageCount = 1;
        }
        viewPagerAdapter =
                new HelpViewPagerAdapter(getSupportFragmentManager(),
                        titles,
                        pageCount,
                        fragments);

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        // A lone page has nothing to page between, so the dots are hidden; INVISIBLE still keeps
        // their layout space.
        if (active != -1)
            indicator.setVisibility(View.INVISIBLE);

        viewpager.setAdapter(viewPagerAdapter);
        indicator.setViewPager(viewpager);

        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In single-tutorial mode the pager has one page, so any position logged here is 0
                // rather than the tutorial's own number.
                StatisticsManager.addHelpStartedEvent(position, false);

                // Every page is stopped first so that only the selected one keeps running its
                // scripted demo. The selected page then gets a fresh filtering task, reset state
                // and a rebuilt event list, in that order.
                for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
                    HelpBaseFragment fragment = (HelpBaseFragment) viewPagerAdapter.getItem(i);
                    fragment.removeAll();
                    if(i == position) {
                        fragment.initFilteringTask();
                        fragment.resetHelp();
                        fragment.initEventList();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Loops are recorded for the current page as soon as the user starts swiping away.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    ((HelpBaseFragment)viewPagerAdapter.getItem(viewpager.getCurrentItem())).addLoopsInStatstics();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor();
        setContentView(R.layout.activity_help);

        // Read before updateScreen, which uses it to decide how many pages to build.
        this.active = getIntent().getIntExtra("active_help", -1);

        setTopToolbar();

        updateScreen();
    }

    /**
     * Restarts the visible page's demo with the same four calls onPageSelected uses; the null
     * check skips this if the pager was never set up.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (viewpager != null) {
            HelpBaseFragment fragment = (HelpBaseFragment) viewPagerAdapter.getItem(viewpager.getCurrentItem());
            fragment.removeAll();
            fragment.initFilteringTask();
            fragment.resetHelp();
            fragment.initEventList();
        }
    }

    /**
     * The close button ends the activity; if the toolbar view is missing, no listener is set.
     */
    protected void setTopToolbar() {
        topToolbar = (Toolbar) findViewById(R.id.help_top_toolbar);
        if (topToolbar != null) {
            ImageButton closeButton = (ImageButton) topToolbar.findViewById(R.id.help_close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }
}
