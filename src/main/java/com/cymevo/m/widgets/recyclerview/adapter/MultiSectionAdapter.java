/*
 * Flattens a list of sections into one RecyclerView list. An adapter position is walked section by
 * section, subtracting each section's item count until it falls inside one. View type numbers are
 * handed out the same way, with each section taking a block as wide as its delegate list. All
 * three overrides rescan the current sections, so sections, items and delegates must not change
 * between those calls without the matching notify calls.
 */
package com.cymevo.m.widgets.recyclerview.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cymevo.m.widgets.recyclerview.delegate.ItemViewDelegate;
import com.cymevo.m.widgets.recyclerview.section.Section;
import com.cymevo.m.widgets.recyclerview.section.SectionManager;
import com.cymevo.m.widgets.recyclerview.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Shows the items of its sections one after another. An item's view type is the first delegate
 * of its section that matches it; view types number all delegates of all sections in order.
 */
public class MultiSectionAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private final SectionManager sectionManager = new SectionManager();

    public SectionManager getSectionManager() {
        return sectionManager;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sectionManager.getSections()) {
            count += section.getItems().size();
        }
        return count;
    }

    @Override
    @SuppressWarnings("unchecked")
    public int getItemViewType(int position) {
        // Example with section A of 3 items and 2 delegates, and section B of 2 items and 1
        // delegate. Position 4 skips A (4 - 3 = 1, base 2), and B's first delegate then gives type
        // 2.
        int typeBase = 0;
        for (Section section : sectionManager.getSections()) {
            List<ItemViewDelegate> delegates = section.getItemViewDelegateManager().getDelegates();
            int size = section.getItems().size();
            if (position < size) {
                Object item = section.getItems().get(position);
                for (int i = 0; i < delegates.size(); i++) {
                    // The delegate is asked with the position inside the section, not the adapter
                    // position.
                    if (delegates.get(i).isViewTypeMatch(item, position)) {
                        return typeBase + i;
                    }
                }
                throw new IllegalStateException("no delegate matches item " + position);
            }
            position -= size;
            typeBase += delegates.size();
        }
        throw new IndexOutOfBoundsException("position " + position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (Section section : sectionManager.getSections()) {
            List<ItemViewDelegate> delegates = section.getItemViewDelegateManager().getDelegates();
            // Walks the same blocks: type 2 in the example above skips A's two delegates and lands
            // on B's delegate 0.
            if (viewType < delegates.size()) {
                return delegates.get(viewType).createHolderView(parent);
            }
            viewType -= delegates.size();
        }
        throw new IllegalArgumentException("view type " + viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        for (Section section : sectionManager.getSections()) {
            int size = section.getItems().size();
            if (position < size) {
                holder.onBindViewHolder(section.getItems().get(position));
                return;
            }
            // A position past the last section binds nothing.
            position -= size;
        }
    }
}
