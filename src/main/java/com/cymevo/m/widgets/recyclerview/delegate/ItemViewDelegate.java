/*
 * isViewTypeMatch gets the item and its position within its section; the first delegate that
 * answers true wins.
 */
package com.cymevo.m.widgets.recyclerview.delegate;

import android.view.ViewGroup;

import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;

/**
 * One view type of a section: which items it shows and how its holder is made.
 */
public interface ItemViewDelegate<T> {
    boolean isViewTypeMatch(T item, int position);

    BaseViewHolder createHolderView(ViewGroup viewGroup);
}
