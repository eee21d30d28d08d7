/*
 * Pairs an item list with its own delegate manager. Because the list is not copied, adding to or
 * removing from it changes what the adapter counts the next time it asks.
 */
package com.cymevo.m.widgets.recyclerview.section;

import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegateManager;

import java.util.List;

/**
 * A run of items in a MultiSectionAdapter, shown by the section's delegates. The list is kept
 * by reference.
 */
public class Section<T> {
    private final List<T> items;
    private final ItemViewDelegateManager<T> itemViewDelegateManager = new ItemViewDelegateManager<>();

    public Section(List<T> items) {
        this.items = items;
    }

    public List<T> getItems() {
        return items;
    }

    public ItemViewDelegateManager<T> getItemViewDelegateManager() {
        return itemViewDelegateManager;
    }
}
