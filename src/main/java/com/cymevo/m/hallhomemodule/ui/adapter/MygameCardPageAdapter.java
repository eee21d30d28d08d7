/*
 * Adds no behaviour of its own; every call goes to MoreThan9PageAdapter.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.view.View;

import java.util.List;

/**
 * Pages the search-result grids; the same paging as MoreThan9PageAdapter.
 */
public class MygameCardPageAdapter extends MoreThan9PageAdapter {

    public MygameCardPageAdapter(List<View> pages) {
        super(pages);
    }
}
