// Stand-in for the Android support library (v7 AppCompatActivity): only the members this app calls.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class AppCompatActivity extends FragmentActivity {

    /**
     * Starts a contextual action mode through the platform (its bar shows the title and the menu
     * the callback fills); returns null if the callback refuses it.
     */
    public ActionMode startSupportActionMode(ActionMode.Callback callback) {
        SupportMode mode = new SupportMode(callback);
        return startActionMode(mode) != null ? mode : null;
    }

    /** Wraps the platform action mode; the app's callback sees only this support one. */
    private static final class SupportMode extends ActionMode implements android.view.ActionMode.Callback {
        private final ActionMode.Callback callback;
        private android.view.ActionMode platformMode;
        private boolean finished;

        SupportMode(ActionMode.Callback callback) {
            this.callback = callback;
        }

        @Override
        public void setTitle(CharSequence title) {
            if (platformMode != null) {
                platformMode.setTitle(title);
            }
        }

        @Override
        public void finish() {
            if (!finished && platformMode != null) {
                finished = true;
                platformMode.finish();
            }
        }

        @Override
        public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
            platformMode = mode;
            return callback.onCreateActionMode(this, menu);
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            return callback.onPrepareActionMode(this, menu);
        }

        @Override
        public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
            return callback.onActionItemClicked(this, item);
        }

        @Override
        public void onDestroyActionMode(android.view.ActionMode mode) {
            finished = true;
            callback.onDestroyActionMode(this);
        }
    }
}
