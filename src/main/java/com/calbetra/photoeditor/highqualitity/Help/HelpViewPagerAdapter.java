/*
 * Serves a fixed list of fragment instances as pager pages. count, not the list's size, sets how
 * many pages show. getItem and getPageTitle read fragments and titles at the same position, so
 * both must hold at least count entries.
 */
package com.calbetra.photoeditor.highqualitity.Help;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the tutorial: the given fragment instances, so HelpActivity reaches the live pages
 * through getItem.
 */
public class HelpViewPagerAdapter extends FragmentPagerAdapter {

    private String[] titles;
    private int count;
    private ArrayList<Fragment> fragments;

    public HelpViewPagerAdapter(FragmentManager fragmentManager, String[] titles, int count, ArrayList<Fragment> fragments) {
        super(fragmentManager);
        this.titles = titles;
        this.count = count;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
