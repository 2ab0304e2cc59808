// Stand-in for the Android support library (v4 FragmentActivity): only the members this app and Glide call.
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.os.Bundle;

/** An activity hosting support fragments: its lifecycle drives theirs, and Back pops their back stack. */
public class FragmentActivity extends Activity implements LifecycleOwner {
    private final FragmentManager fragments = new FragmentManager(this, null);

    public FragmentManager getSupportFragmentManager() {
        return fragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are not recreated from the saved state here, unlike the real class, which
        // restores them during onCreate.
        fragments.dispatch(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (fragments.state < Fragment.ACTIVITY_CREATED) {
            fragments.dispatch(Fragment.ACTIVITY_CREATED);
        }
        fragments.executePendingTransactions();
        fragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.executePendingTransactions();
        fragments.dispatch(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        fragments.dispatch(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        fragments.dispatch(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fragments.dispatch(Fragment.INITIALIZING);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        fragments.dispatchLowMemory();
    }

    /** Pops the fragment back stack if it has entries, else finishes as usual. */
    @Override
    public void onBackPressed() {
        fragments.executePendingTransactions();
        if (!fragments.popNow()) {
            super.onBackPressed();
        }
    }
}
