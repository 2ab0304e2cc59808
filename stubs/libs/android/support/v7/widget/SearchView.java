// Stand-in for the Android support library (v7 SearchView): the platform SearchView (and its
// OnQueryTextListener) under the support name.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SearchView extends android.widget.SearchView {

    /** Used when a menu item names this class as its action view. */
    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
