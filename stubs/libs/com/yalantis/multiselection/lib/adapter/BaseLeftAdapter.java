// Stand-in for the Yalantis multi-select library's left-list adapter base: the items to choose
// from. Subclasses create and bind the rows.
package com.yalantis.multiselection.lib.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseLeftAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> items = new ArrayList<>();

    /** The library asked for the item type; this stand-in needs it no further. */
    public BaseLeftAdapter(Class<T> type) {
    }

    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public T getItemAt(int position) {
        return items.get(position);
    }

    public T removeItemAt(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    public void add(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The library reset its row animation here; this stand-in animates nothing. */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }
}
