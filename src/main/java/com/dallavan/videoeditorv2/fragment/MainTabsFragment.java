/*
 * Hosts a three-page tab strip of video, audio and GIF list pages and links it to a toolbar search
 * field. Each text change in the search field is passed to the filter of every page that is
 * currently added, and each page's hide-keyboard callback clears focus from that search field.
 * Selecting a tab broadcasts "clear_action_mode", and the navigation button empties the back stack
 * before putting a HomeFragment into the activity container. The page and search-view references
 * are shared fields filled during tab and toolbar setup.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.dallavan.videoeditorv2.adapter.MainPagerAdapter;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

public class MainTabsFragment extends BaseFragment {
    public static final int TAB_VIDEO_EDITOR = 0;
    public static final int TAB_MP3_CONVERT = 1;
    public static final int TAB_GIF = 2;
    public static final int TAB_SPARE = 3;

    /**
     * Sets an empty arguments bundle, so setupTabs finds no "open_fragment" key and opens the
     * video tab.
     */
    public static MainTabsFragment newInstance() {
        Bundle args = new Bundle();

        MainTabsFragment fragment = new MainTabsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private ViewPager viewPager;
    private MainPagerAdapter tabAdapter;

    private SearchView searchView;

    /**
     * Index of the page shown first; read from the arguments in setupTabs and passed to
     * ViewPager.setCurrentItem.
     */
    private int openFragment = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio;
    }


    /**
     * These hold the most recently found page of each type; setupTabs and the search listener both
     * overwrite them while scanning the adapter.
     */
    private VideoListFragment videoFragment;
    private GifListFragment gifFragment;
    private AudioListFragment mp3Fragment;
    private MenuItem[] menuItems;
    private int savedTab = TAB_VIDEO_EDITOR;

    /**
     * Implemented by the list pages' callbacks so that a page can ask this fragment to drop search
     * focus.
     */
    public interface OnHideKeyboardListener {
        void onHideKeyboard();
    }

    @Override
    protected void initViews() {
        setupTabs();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_font_family_body_1_material);
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(view -> onNavigationClick(view));
        setupSearch();
    }

    /**
     * Hides the keyboard first, while the current activity view still has focus, then resets
     * navigation to the home screen.
     */
    private void onNavigationClick(View view) {
        MediaUtils.hideKeyboard(getActivity());
        // Clear the back stack and go back to the home screen
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // popBackStack is asynchronous, so the entry count stays fixed during this loop and one
        // pop is queued for each entry present when the loop starts.
        for(int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.view_container, HomeFragment.newInstance()).commit();

    }

    /**
     * Saves the chosen order under "current_sort_order" and broadcasts the same value under the
     * same key, so receivers can re-sort without reading preferences again.
     */
    private boolean onSortOrderSelected(int sortOrder, @NonNull MenuItem item) {
        item.setChecked(true);
        AppPreferences.getInstance().put("current_sort_order", sortOrder);
        getContext().sendBroadcast(new Intent("update_choose_sort_order").putExtra("current_sort_order", sortOrder));
        return true;
    }

    private void setupSearch() {
        MenuItem menuItem = getToolbar().getMenu().findItem(R.id.item_search);
        searchView = (SearchView) menuItem.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Returning true marks the submit as handled; filtering already happens on every
            // keystroke in onQueryTextChange.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every added page is filtered, not only the visible one, so switching tabs shows
                // results for the same query.
                PagerAdapter pagerAdapter = viewPager.getAdapter();
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragmentPageAtPosition = ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, i));
                    if (fragmentPageAtPosition.isAdded()) {
                        if (fragmentPageAtPosition instanceof VideoListFragment) {
                            videoFragment = (VideoListFragment) fragmentPageAtPosition;
                            videoFragment.filterVideos(newText);
                        } else if (fragmentPageAtPosition instanceof AudioListFragment) {
                            mp3Fragment = (AudioListFragment) fragmentPageAtPosition;
                            mp3Fragment.filter(newText);
                        } else {
                            gifFragment = (GifListFragment) fragmentPageAtPosition;
                            gifFragment.filterGifs(newText);
                        }
                    }
                }
                return true;
            }
        });
    }

    private void setupTabs() {
        // getArguments() must be non-null here; both newInstance variants set a bundle, though
        // newInstance(Bundle) passes on whatever it is given. A missing "open_fragment" falls back
        // to the video tab.
        openFragment = getArguments().getInt("open_fragment", TAB_VIDEO_EDITOR);
        tabAdapter = new MainPagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(openFragment);
        // With three pages, a limit of 2 keeps every page alive from any tab; for example, from
        // tab 0 the page at index 2 is still within reach.
        viewPager.setOffscreenPageLimit(2);
        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // Assumes the adapter supplies at least three pages; getTabAt returns null for an index
        // that has no tab.
        tabLayout.getTabAt(0).setText(getString(R.string.video_editor));
        tabLayout.getTabAt(1).setText(getString(R.string.mp3_convert));
        tabLayout.getTabAt(2).setText("GIF");

        PagerAdapter pagerAdapter = viewPager.getAdapter();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragmentPageAtPosition = ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, i));
            // Only pages that are already attached get a keyboard listener; the page order itself
            // comes from MainPagerAdapter.
            if (fragmentPageAtPosition.isAdded()) {
                if (fragmentPageAtPosition instanceof VideoListFragment) {
                    videoFragment = (VideoListFragment) fragmentPageAtPosition;
                    videoFragment.setKeyboardListener(() -> clearFocusFromVideo());
                } else if (fragmentPageAtPosition instanceof AudioListFragment) {
                    mp3Fragment = (AudioListFragment) fragmentPageAtPosition;
                    mp3Fragment.setHideKeyboardListener(()-> clearFocusFromMp3());
                } else {
                    gifFragment = (GifListFragment) fragmentPageAtPosition;
                    gifFragment.setKeyboardListener(()-> clearFocusFromGif());
                }
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Sent on each tab change so that receivers can end any open action mode before
                // the new page is shown.
                getContext().sendBroadcast(new Intent("clear_action_mode"));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }


    /**
     * Each page's hide-keyboard callback lands here; the null check covers a callback that fires
     * before setupSearch has assigned searchView.
     */
    private void clearFocusFromVideo() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    private void clearFocusFromMp3() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    private void clearFocusFromGif() {
        if (searchView != null) {
            searchView.clearFocus();
        }
    }

    /**
     * Uses the given bundle as is; setupTabs later calls getInt on it, so a null bundle fails
     * there, and an "open_fragment" value here picks the starting tab.
     */
    public static MainTabsFragment newInstance(Bundle arg) {
        MainTabsFragment fragment = new MainTabsFragment();
        fragment.setArguments(arg);
        return fragment;
    }
}
