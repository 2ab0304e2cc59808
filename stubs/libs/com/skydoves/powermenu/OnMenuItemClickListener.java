// Stand-in for the PowerMenu library: only the members this app calls.
package com.skydoves.powermenu;

public interface OnMenuItemClickListener<T> {
    void onItemClick(int position, T item);
}
