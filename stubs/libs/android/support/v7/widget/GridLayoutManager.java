// Stand-in for the Android support library (v7 GridLayoutManager): only the members this app calls.
package android.support.v7.widget;

import android.content.Context;

/** Lays the items of a RecyclerView out in rows of spanCount equal cells. */
public class GridLayoutManager extends LinearLayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
