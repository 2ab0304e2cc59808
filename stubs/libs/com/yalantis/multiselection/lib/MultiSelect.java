// Stand-in for the Yalantis multi-select library: two lists side by side, the items to choose
// from on the left and the chosen ones in a sidebar on the right.
package com.yalantis.multiselection.lib;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

import java.util.ArrayList;

public class MultiSelect<T> {
    private final BaseLeftAdapter<T> left;
    private final BaseRightAdapter<T> right;

    MultiSelect(MultiSelectBuilder<T> builder) {
        left = builder.leftAdapter;
        right = builder.rightAdapter;
        LinearLayout row = new LinearLayout(builder.context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int sidebar = (int) (builder.sidebarWidth
                * builder.context.getResources().getDisplayMetrics().density);
        row.addView(list(builder, left), new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        row.addView(list(builder, right), new LinearLayout.LayoutParams(sidebar,
                ViewGroup.LayoutParams.MATCH_PARENT));
        builder.container.addView(row, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static RecyclerView list(MultiSelectBuilder<?> builder,
                                     RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(builder.context);
        list.setLayoutManager(new LinearLayoutManager(builder.context));
        list.setAdapter(adapter);
        return list;
    }

    /** Moves the left list's item at position to the right list. */
    public void select(int position) {
        if (position >= 0 && position < left.getItemCount()) {
            // The row jumps across at once here, unlike the library, which animates it into the
            // sidebar.
            right.add(left.removeItemAt(position), true);
        }
    }

    /** Moves the right list's item at position back to the end of the left list. */
    public void deselect(int position) {
        if (position >= 0 && position < right.getItemCount()) {
            left.add(right.remove(position));
        }
    }

    public ArrayList<T> getSelectedItems() {
        return new ArrayList<>(right.getItems());
    }
}
