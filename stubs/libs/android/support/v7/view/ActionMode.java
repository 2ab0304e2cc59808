// Stand-in for the Android support library (v7 ActionMode): only the members this app calls.
package android.support.v7.view;

import android.view.Menu;
import android.view.MenuItem;

/** A contextual mode (e.g. multi-select) with its own title and menu, ended by finish(). */
public abstract class ActionMode {

    public interface Callback {
        boolean onCreateActionMode(ActionMode mode, Menu menu);

        boolean onPrepareActionMode(ActionMode mode, Menu menu);

        boolean onActionItemClicked(ActionMode mode, MenuItem item);

        void onDestroyActionMode(ActionMode mode);
    }

    public abstract void setTitle(CharSequence title);

    public abstract void finish();
}
