/*
 * Lets a ViewPager show views the owner built itself. Each page object is its view, attached when
 * the pager asks for it and detached when the pager drops it.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages a list of ready-made page views. The list is kept by reference: the owner changes it
 * and then calls notifyDataSetChanged. A view still in the list keeps its page; one that left
 * the list is removed.
 */
public class MoreThan9PageAdapter extends PagerAdapter {
    private final List<View> pages;

    public MoreThan9PageAdapter(List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A view can have only one parent, so a page still attached elsewhere, for example to an
        // earlier pager, is detached before being added.
        if (page.getParent() != null) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = pages.indexOf(object);
        // Returning the current index lets the pager move a surviving page, while POSITION_NONE
        // makes it destroy one. For example, after the first of three views is removed, the old
        // second view reports index 0.
        return index < 0 ? POSITION_NONE : index;
    }
}
