// Stand-in for the Android support library (v4 FragmentManager): only the members this app and Glide call.
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fragments of an activity (or of a parent fragment) and their back stack. Transactions
 * and pops are queued and run on the main looper, as in the real library; the fragments follow the
 * state of their host.
 */
public class FragmentManager {
    private final FragmentActivity hostActivity;
    private final Fragment parent;
    int state = Fragment.INITIALIZING;
    private final ArrayList<Fragment> added = new ArrayList<>();
    /** Every fragment that is added or kept (created, view destroyed) for the back stack. */
    private final ArrayList<Fragment> active = new ArrayList<>();
    private final ArrayList<FragmentTransaction> backStack = new ArrayList<>();
    private final ArrayList<Runnable> pending = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable executePending = this::executePendingTransactions;
    private boolean posted;
    private boolean executing;

    FragmentManager(FragmentActivity hostActivity, Fragment parent) {
        this.hostActivity = hostActivity;
        this.parent = parent;
    }

    private FragmentActivity host() {
        return parent != null ? parent.activity : hostActivity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = active.size() - 1; i >= 0; i--) {
            if (tag.equals(active.get(i).tag)) {
                return active.get(i);
            }
        }
        return null;
    }

    /** The fragments added now, in the order they were added. */
    public List<Fragment> getFragments() {
        return new ArrayList<>(added);
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    /** Queues a pop of the last back stack entry. */
    public void popBackStack() {
        enqueue(this::popNow);
    }

    public boolean executePendingTransactions() {
        posted = false;
        // Re-entry here returns false; the real FragmentManager throws IllegalStateException when
        // transactions are already executing, and also when it is called off the host's main
        // thread, which this stub never checks.
        if (executing) {
            return false;
        }
        boolean didWork = false;
        executing = true;
        try {
            while (!pending.isEmpty()) {
                pending.remove(0).run();
                didWork = true;
            }
        } finally {
            executing = false;
        }
        return didWork;
    }

    /**
     * No saved-state check is made, so commit behaves like commitAllowingStateLoss; the real
     * commit throws IllegalStateException once the host's onSaveInstanceState has run.
     */
    int commit(FragmentTransaction transaction) {
        enqueue(() -> execute(transaction));
        return transaction.addToBackStack ? backStack.size() : -1;
    }

    private void enqueue(Runnable action) {
        pending.add(action);
        if (!posted) {
            posted = true;
            handler.post(executePending);
        }
    }

    private void execute(FragmentTransaction transaction) {
        boolean keep = transaction.addToBackStack;
        for (FragmentTransaction.Op op : transaction.ops) {
            switch (op.cmd) {
                case FragmentTransaction.OP_ADD:
                    addFragment(op.fragment);
                    break;
                case FragmentTransaction.OP_REPLACE:
                    for (Fragment old : new ArrayList<>(added)) {
                        if (old.containerId == op.fragment.containerId) {
                            op.removed.add(old);
                            removeFragment(old, keep);
                        }
                    }
                    addFragment(op.fragment);
                    break;
                default:
                    removeFragment(op.fragment, keep);
                    break;
            }
        }
        if (keep) {
            backStack.add(transaction);
        }
    }

    /** Undoes the last back stack entry now; false if the back stack is empty. */
    boolean popNow() {
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        for (int i = transaction.ops.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = transaction.ops.get(i);
            if (op.cmd == FragmentTransaction.OP_REMOVE) {
                addFragment(op.fragment);
            } else {
                removeFragment(op.fragment, false);
                for (Fragment old : op.removed) {
                    addFragment(old);
                }
                op.removed.clear();
            }
        }
        return true;
    }

    private void addFragment(Fragment fragment) {
        if (added.contains(fragment)) {
            throw new IllegalStateException("Fragment already added: " + fragment);
        }
        added.add(fragment);
        if (!active.contains(fragment)) {
            active.add(fragment);
        }
        fragment.added = true;
        fragment.fragmentManager = this;
        moveToState(fragment, state);
    }

    /** Takes the fragment out; a fragment kept for the back stack stays created without its view. */
    private void removeFragment(Fragment fragment, boolean keep) {
        added.remove(fragment);
        fragment.added = false;
        moveToState(fragment, keep ? Math.min(fragment.state, Fragment.CREATED) : Fragment.INITIALIZING);
    }

    /** Moves every fragment of this manager to the host's new state. */
    void dispatch(int newState) {
        state = newState;
        for (Fragment fragment : new ArrayList<>(active)) {
            moveToState(fragment, fragment.added ? newState : Math.min(fragment.state, newState));
        }
    }

    void dispatchLowMemory() {
        for (Fragment fragment : new ArrayList<>(added)) {
            fragment.onLowMemory();
            if (fragment.childFragmentManager != null) {
                fragment.childFragmentManager.dispatchLowMemory();
            }
        }
    }

    private ViewGroup findContainer(Fragment fragment) {
        if (fragment.containerId == 0) {
            return null;
        }
        View root = parent != null ? parent.getView() : null;
        View container = parent != null ? (root != null ? root.findViewById(fragment.containerId) : null)
                : host().findViewById(fragment.containerId);
        if (!(container instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(fragment.containerId) + " for fragment " + fragment);
        }
        return (ViewGroup) container;
    }

    private void moveToState(Fragment f, int target) {
        while (f.state < target) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    f.activity = host();
                    f.parentFragment = parent;
                    f.fragmentManager = this;
                    f.onAttach((Context) f.activity);
                    // The saved state passed to onCreate, and later to onActivityCreated, is
                    // always null here, even when the activity is being recreated; the real
                    // library passes the fragment's restored Bundle.
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    f.performCreateView(findContainer(f));
                    f.onActivityCreated(null);
                    f.restoreViewState();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onStart();
                    break;
                default:
                    f.onResume();
                    break;
            }
            f.state++;
            f.dispatchChildState(f.state);
        }
        while (f.state > target) {
            f.dispatchChildState(f.state - 1);
            switch (f.state) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                default:
                    f.onDestroy();
                    f.onDetach();
                    f.activity = null;
                    f.parentFragment = null;
                    f.childFragmentManager = null;
                    if (!f.added) {
                        f.fragmentManager = null;
                        active.remove(f);
                    }
                    break;
            }
            f.state--;
        }
    }
}
