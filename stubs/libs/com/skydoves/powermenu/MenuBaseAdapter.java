// Stand-in for the PowerMenu library: only the members this app calls.
package com.skydoves.powermenu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** The menu's rows. Subclasses fill a row, then hand it to getView here. */
public class MenuBaseAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();
    private int selectedPosition = -1;

    void addItem(T item) {
        items.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    /** Marks the row of the selected item. */
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        view.setSelected(index == selectedPosition);
        return view;
    }

    /** Selects the item at index; the menu calls it when an item is clicked. */
    public void setSelectedPosition(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }
}
