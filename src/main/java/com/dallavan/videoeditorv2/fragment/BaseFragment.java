package com.dallavan.videoeditorv2.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.editormv.video.vhai.std.R;

/**
 * Base of the app's screens: inflates getLayoutId(), then runs initViews() and setupToolbar().
 * initViews runs first because some screens title their toolbar from what initViews loaded.
 */
public abstract class BaseFragment extends Fragment {
    private View rootView;
    private Toolbar toolbar;

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Null when the layout has no view with the id toolbar.
        toolbar = rootView.findViewById(R.id.toolbar);
        initViews();
        setupToolbar();
        return rootView;
    }

    /** Set-up hook, called once the layout is inflated. */
    protected void initViews() {
    }

    /** Toolbar hook; the layout's Toolbar (R.id.toolbar), if any, is already in getToolbar(). */
    protected void setupToolbar() {
    }

    /** Whether this screen's media plays by itself once ready; off for every screen. */
    protected boolean isAutoPlay() {
        return false;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public <T extends View> T findView(int id) {
        // Only valid from onCreateView on; before it, rootView is null.
        return rootView.findViewById(id);
    }

    /** Adds the fragment over the current screen in R.id.view_container; Back removes it. */
    protected void addFragment(Fragment fragment) {
        // The four animations are enter, exit, and pop enter and pop exit for when Back removes
        // the screen.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                .add(R.id.view_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
