// Stand-in for the Yalantis multi-select library: only the members this app calls.
package com.yalantis.multiselection.lib;

import android.content.Context;
import android.view.ViewGroup;

import com.yalantis.multiselection.lib.adapter.BaseLeftAdapter;
import com.yalantis.multiselection.lib.adapter.BaseRightAdapter;

public class MultiSelectBuilder<T> {
    Context context;
    ViewGroup container;
    float sidebarWidth;
    BaseLeftAdapter<T> leftAdapter;
    BaseRightAdapter<T> rightAdapter;

    /** The library asked for the item type; this stand-in needs it no further. */
    public MultiSelectBuilder(Class<T> type) {
    }

    public MultiSelectBuilder<T> withContext(Context context) {
        this.context = context;
        return this;
    }

    /** The view group the two lists are added to. */
    public MultiSelectBuilder<T> mountOn(ViewGroup container) {
        this.container = container;
        return this;
    }

    /** Width of the right list (the chosen items), in dp. */
    public MultiSelectBuilder<T> withSidebarWidth(float widthDp) {
        this.sidebarWidth = widthDp;
        return this;
    }

    public MultiSelectBuilder<T> withLeftAdapter(BaseLeftAdapter<T> adapter) {
        this.leftAdapter = adapter;
        return this;
    }

    public MultiSelectBuilder<T> withRightAdapter(BaseRightAdapter<T> adapter) {
        this.rightAdapter = adapter;
        return this;
    }

    public MultiSelect<T> build() {
        return new MultiSelect<>(this);
    }
}
