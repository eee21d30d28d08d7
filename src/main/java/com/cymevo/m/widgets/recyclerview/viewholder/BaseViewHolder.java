/*
 * Typed base holder. The adapter calls onBindViewHolder with the raw item, and getConvertView
 * returns the item view the holder was built with.
 */
package com.cymevo.m.widgets.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that binds one item of its section.
 */
public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View getConvertView() {
        return itemView;
    }

    public abstract void onBindViewHolder(T item);
}
