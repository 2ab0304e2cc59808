// Stand-in for the Android support library (v7 LinearLayoutManager): only the members this app calls.
package android.support.v7.widget;

import android.content.Context;

/** Lays the items of a RecyclerView out in one vertical column. */
public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
