/*
 * Delegates are kept in insertion order. Their index becomes part of the view type, so adding one
 * shifts the types of every later section.
 */
package com.cymevo.m.widgets.recyclerview.delegate;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegates of one section, in the order they were added.
 */
public class ItemViewDelegateManager<T> {
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public void addDelegate(ItemViewDelegate<T> delegate) {
        delegates.add(delegate);
    }

    public List<ItemViewDelegate<T>> getDelegates() {
        return delegates;
    }
}
