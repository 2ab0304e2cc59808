// Stand-in for the Android support library (v4 Fragment): only the members this app and Glide 3.7.0 call.
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of an activity's screen with its own lifecycle. The FragmentManager it is added to moves
 * it through the states below, calling the lifecycle methods in the same order as the real library.
 */
public class Fragment implements LifecycleOwner {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int state = INITIALIZING;
    /** The host activity while attached. */
    FragmentActivity activity;
    FragmentManager fragmentManager;
    Fragment parentFragment;
    FragmentManager childFragmentManager;
    boolean added;
    int containerId;
    String tag;
    View view;
    /** The state of the last view's hierarchy, kept while the view is down, for the next view. */
    SparseArray<Parcelable> savedViewState;
    private Bundle arguments;

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    private FragmentActivity requireHost() {
        if (activity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return activity;
    }

    public final Context requireContext() {
        return requireHost();
    }

    public final Resources getResources() {
        return requireHost().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final LayoutInflater getLayoutInflater() {
        return requireHost().getLayoutInflater();
    }

    public void startActivity(Intent intent) {
        requireHost().startActivity(intent);
    }

    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    /** The manager this fragment was added to, or null. */
    public final FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /** The manager of the fragments placed inside this one. */
    public final FragmentManager getChildFragmentManager() {
        if (childFragmentManager == null) {
            childFragmentManager = new FragmentManager(null, this);
            childFragmentManager.state = state;
        }
        return childFragmentManager;
    }

    public final Fragment getParentFragment() {
        return parentFragment;
    }

    public final boolean isAdded() {
        return activity != null && added;
    }

    public View getView() {
        return view;
    }

    public void onAttach(Context context) {
        if (activity != null) {
            onAttach((Activity) activity);
        }
    }

    /** @deprecated the real library keeps it for old callers; onAttach(Context) calls it. */
    @Deprecated
    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    /** Creates the view and puts it in its container (null for a fragment without one). */
    void performCreateView(ViewGroup container) {
        // Every lifecycle call in this stub gets a null Bundle: unlike the real library, no
        // fragment instance state is saved or restored on recreation.
        view = onCreateView(getLayoutInflater(), container, null);
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            onViewCreated(view, null);
        }
    }

    void performDestroyView() {
        if (view != null) {
            savedViewState = new SparseArray<>();
            view.saveHierarchyState(savedViewState);
        }
        onDestroyView();
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
    }

    /** Gives the new view the state the last one had (once onActivityCreated has run). */
    void restoreViewState() {
        if (view != null && savedViewState != null) {
            view.restoreHierarchyState(savedViewState);
        }
        savedViewState = null;
    }

    /** Brings the child fragments to the given state. */
    void dispatchChildState(int newState) {
        if (childFragmentManager != null) {
            childFragmentManager.dispatch(newState);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + Integer.toHexString(System.identityHashCode(this))
                + (tag != null ? " " + tag : "") + "}";
    }
}
