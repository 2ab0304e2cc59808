// Stand-in for the Yalantis multi-select library's right-list adapter base: the chosen items.
// Subclasses create and bind the rows.
package com.yalantis.multiselection.lib.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRightAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<T> items = new ArrayList<>();

    /** The item at position. */
    public T getItemAt(int position) {
        return items.get(position);
    }

    /** Adds an item at the end; this stand-in never animates, whatever animate says. */
    public void add(T item, boolean animate) {
        items.add(item);
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public T remove(int position) {
        T item = items.remove(position);
        notifyItemRemoved(position);
        return item;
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
