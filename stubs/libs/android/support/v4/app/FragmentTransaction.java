// Stand-in for the Android support library (v4 FragmentTransaction): only the members this app and Glide call.
package android.support.v4.app;

import java.util.ArrayList;

/** A set of add/replace/remove operations, run by its FragmentManager after commit. */
public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        /** Fragments a replace took out, put back when the entry is popped. */
        final ArrayList<Fragment> removed = new ArrayList<>();

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    final ArrayList<Op> ops = new ArrayList<>();
    boolean addToBackStack;
    private boolean committed;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** Adds a fragment without a view container (e.g. a headless or dialog fragment). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        fragment.containerId = containerViewId;
        if (tag != null) {
            fragment.tag = tag;
        }
        ops.add(new Op(OP_ADD, fragment));
        return this;
    }

    /** Removes the fragments in the container, then adds this one. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        fragment.containerId = containerViewId;
        ops.add(new Op(OP_REPLACE, fragment));
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        ops.add(new Op(OP_REMOVE, fragment));
        return this;
    }

    /** Records the transaction so that popping the back stack reverses it. */
    public FragmentTransaction addToBackStack(String name) {
        addToBackStack = true;
        return this;
    }

    /** Animations are not played here. */
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    /**
     * Unlike the real library, this never throws after the host has saved its state, so commit and
     * commitAllowingStateLoss behave the same.
     */
    public int commit() {
        if (committed) {
            throw new IllegalStateException("commit already called");
        }
        committed = true;
        return manager.commit(this);
    }

    public int commitAllowingStateLoss() {
        return commit();
    }
}
