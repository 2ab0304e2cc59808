/*
 * Hosts the editing screens for one video in a tabbed pager built from the fragment arguments, and
 * rewrites the shared toolbar for whichever page comes into view. initViews must run setupTabs
 * before registerBackReceiver, and the receiver then stays registered until onDestroy. Selecting a
 * tab pauses the trim or GIF page's playback. For any other page it shows the page and wires the
 * toolbar save item to its save method. Leaving a tab sends a pause broadcast, and both the back
 * broadcast and the navigation button pop this fragment off the back stack.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.dallavan.videoeditorv2.adapter.EditorPagerAdapter;
import com.dallavan.videoeditorv2.custom.CustomViewPager;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.Logger;
import com.editormv.video.vhai.std.R;

public class VideoEditorFragment extends BaseFragment {
    private EditorPagerAdapter pagerAdapter;
    private CustomViewPager viewPager;
    private MenuItem[] menuItems;

    private VideoModel video;
    /**
     * These are the pager positions of the pages. The icon lines below look up tabs by them, so
     * they must match the adapter's page order.
     */
    public static final int TAB_TRIM = 0;
    public static final int TAB_GIF = 1;
    public static final int TAB_MUSIC = 2;
    public static final int TAB_EXTRA = 3;

    private int tabIndex = TAB_TRIM;
    private int openFragment = 0;

    private void setupTabs() {
        Logger.log("xxx " + getArguments().getString("video_resolution"));
        openFragment = getArguments().getInt("open_fragment", TAB_TRIM);
        video = getArguments().getParcelable("video_model");
        // The arguments must contain video_model and may contain video_resolution and
        // open_fragment. open_fragment defaults to the trim tab.
        pagerAdapter = new EditorPagerAdapter(getChildFragmentManager(), video, getArguments().getString("video_resolution"));
        viewPager = (CustomViewPager) findView(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPagingEnabled(false);
        TabLayout tabLayout = (TabLayout) findView(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        // TabLayout.getTabAt returns null for a position past the last tab, so the adapter must
        // supply at least three pages or setIcon throws a NullPointerException.
        TabLayout.Tab tab = tabLayout.getTabAt(TAB_TRIM);
        tab.setIcon(R.drawable.ic_cut);
        tab = tabLayout.getTabAt(TAB_GIF);
        tab.setIcon(R.drawable.ic_gift);
        tab = tabLayout.getTabAt(TAB_MUSIC);
        tab.setIcon(R.drawable.ic_msic);
        // Keeps two pages on each side of the current one alive: opened on the trim tab, pages 1
        // and 2 stay built, and page 3 is built once tab 1 or a later tab is current.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tabSelected) {
                // instantiateItem is used to get the fragment at the chosen position, so the
                // branches below can test its type.
                Fragment fragment =
                        (Fragment) viewPager.getAdapter().instantiateItem(viewPager, tabSelected.getPosition());
                if (fragment instanceof TrimVideoFragment) {

                    // Each branch clears the menu first, so the save item added for the last page
                    // never lingers on the others.
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.video_editor));
                    ((TrimVideoFragment) fragment).pausePlayback();
                } else if (fragment instanceof TrimGifFragment) {
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.convert_to_gif));
                    ((TrimGifFragment) fragment).pausePlayback();
                } else {
                    // Any page that is neither trim nor GIF is cast to ExtraFragment below, and
                    // any other page type there would throw ClassCastException.
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.add_music));
                    getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_capital_on);
                    ExtraFragment extraFragment = (ExtraFragment) fragment;
                    extraFragment.onShown();
                    // The save listener is attached after inflateMenu because clear() dropped the
                    // earlier item. findItem returns null, and this line throws, if the inflated
                    // menu lacks item_save.
                    getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(menuItem -> {
                        extraFragment.save();
                        return true;
                    });
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tabUnSelected) {
                // Sent for the tab being left, whatever its page type.
                getContext().sendBroadcast(new Intent("action_pause_video"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tabSelected) {
            }
        });
    }

    @Override
    public void initViews() {
        setupTabs();
        registerBackReceiver();
    }

    private void registerBackReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_back_video_editor");
        getContext().registerReceiver(backReceiver, intentFilter);
    }

    private BroadcastReceiver backReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards the switch below against a broadcast with no action.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "action_back_video_editor":
                    // Has the same effect as the navigation button set up in setupToolbar.
                    getFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_editor;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        // Tapping the navigation icon leaves the editor by popping the back stack.
        getToolbar().setNavigationOnClickListener(view -> onNavigationClick(view));
    }

    private void onNavigationClick(View view) {
        getFragmentManager().popBackStack();
    }

    /**
     * The bundle must carry the keys setupTabs reads, above all video_model.
     */
    public static VideoEditorFragment newInstance(Bundle args) {
        VideoEditorFragment fragment = new VideoEditorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private SearchView searchView;

    @Override
    public void onDestroy() {
        // This matches the registration in initViews. If initViews never ran, unregisterReceiver
        // throws IllegalArgumentException.
        getContext().unregisterReceiver(backReceiver);
        super.onDestroy();
    }
}
