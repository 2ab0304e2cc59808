/*
 * Home screen of the editor: each button opens another screen inside the activity's
 * view_container, and most also ask MainActivity for an interstitial ad. The edit, speed and MP3
 * buttons share one path, openActionFragment then openVideoListFragment. That path adds a
 * ListVideoFragment with the action number stored under "actrion", which that fragment reads back
 * to pick its title and what a chosen video opens. My studio replaces the container's content with
 * MainTabsFragment, while settings and the merger add their fragment on top. The toolbar carries
 * an ads item and a settings item.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dallavan.core.AdController;
import com.dallavan.core.BannerAdLoader;
import com.dallavan.core.MoreAppsDialog;
import com.dallavan.videoeditorv2.activity.MainActivity;
import com.editormv.video.vhai.std.R;

public class HomeFragment extends BaseFragment {
    /**
     * Action numbers passed under "actrion". ListVideoFragment uses them as indexes into its title
     * array, so they must stay 0, 1 and 2 in this order.
     */
    public static final int ACTION_VIDEO_EDIT = 0;
    public static final int ACTION_SPEED = 1;
    public static final int ACTION_MP3_CONVERT = 2;
    private ImageView headerImage;
    private FrameLayout rootLayout;
    private AdController adController;
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
            }
        }
    };

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initViews() {
        bindHomeButtons();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setTitle(R.string.video_editor);
        getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_activitychooserview_choose_application);
        // The menu is inflated first so that findViewById can reach item_ads and item_setting.
        getToolbar().findViewById(R.id.item_ads).setOnClickListener(view -> HomeFragment.this.onAdsClicked(view));
        getToolbar().findViewById(R.id.item_setting).setOnClickListener(view -> HomeFragment.this.onSettingClicked(view));
    }

    private void onAdsClicked(View view) {
        ((MainActivity) getActivity()).showInterstitialAd(true);
    }

    private void onSettingClicked(View view) {
        addFragment(SettingFragment.newInstance());
        ((MainActivity) getActivity()).showInterstitialAd(true);
    }

    /**
     * With isClick the ad shows whenever a controller is set; otherwise only when the current time
     * in milliseconds is even, e.g. 1001 skips and 1002 shows, so about half the calls.
     */
    public void showInterstitialAd(boolean isClick) {
        if (isClick) {
            if (this.adController != null) {
                this.adController.show();
            }
        } else if (System.currentTimeMillis() % 2 == 0 && this.adController != null) {
            this.adController.show();
        }
    }

    private void loadBannerAd() {
        FrameLayout adLayout = (FrameLayout) findView(R.id.fl_ad_banner);
        // Loads a standard-size banner into fl_ad_banner, using the ad unit from the
        // admod_banner_id string.
        new BannerAdLoader(getContext(), adLayout).setAdSize(com.google.android.gms.ads.AdSize.BANNER).setAdUnitId(getString(R.string.admod_banner_id)).load();
    }

    public void setBackgroundColor(int color) {
        this.rootLayout.setBackgroundColor(color);
    }


    private void bindHomeButtons() {
        findView(R.id.iv_video_editor).setOnClickListener(view -> HomeFragment.this.onVideoEditClicked(view));
        findView(R.id.iv_my_studio).setOnClickListener(view -> HomeFragment.this.onMyStudioClicked(view));
        findView(R.id.iv_speed).setOnClickListener(view -> HomeFragment.this.onSpeedClicked(view));
        findView(R.id.iv_merger).setOnClickListener(view -> HomeFragment.this.onMergerClicked(view));
        findView(R.id.iv_more_app).setOnClickListener(view -> HomeFragment.this.onMoreAppsClicked(view));
        findView(R.id.iv_mp3_convert).setOnClickListener(view -> HomeFragment.this.onMp3ConvertClicked(view));
    }

    private void onVideoEditClicked(View view) {
        // ListVideoFragment runs an ffmpeg probe for this action before opening the trimmer.
        openActionFragment(ACTION_VIDEO_EDIT);
    }

    private void onMyStudioClicked(View view) {
        // Replace rather than add: the home views leave view_container while MainTabsFragment
        // shows, and back restores them through the back stack.
        replaceFragment(MainTabsFragment.newInstance(), 0, true);
    }

    private void onSpeedClicked(View view) {
        // For this action ListVideoFragment rejects files whose path contains ".avi".
        openActionFragment(ACTION_SPEED);
    }

    private void onMergerClicked(View view) {
        openMerger();
    }

    private void onMoreAppsClicked(View view) {
        MoreAppsDialog.show(getFragmentManager());
    }


    private void onMp3ConvertClicked(View view) {
        openActionFragment(ACTION_MP3_CONVERT);
    }

    private void openMerger() {
        addFragment(SelectFolderFragment.newInstance());
        ((MainActivity) getActivity()).showInterstitialAd(true);
    }

    private void openActionFragment(int action) {
        openVideoListFragment(action, true);
    }


    private void replaceFragment(BaseFragment ft, int openFragment, boolean showAds) {
        // The four animations are enter, exit, pop-enter and pop-exit; addToBackStack(null) lets
        // back undo the replace.
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left).replace(R.id.view_container, ft).addToBackStack(null).commit();
        ((MainActivity) getActivity()).showInterstitialAd(true);
    }

    private void showMoreAppsDialog() {
        MoreAppsDialog.show(getFragmentManager());
    }

    /**
     * Uses add, not replace, so HomeFragment stays beneath the list. The ad flag goes to
     * MainActivity as given, which is true for all three actions here.
     */
    private void openVideoListFragment(int mainAction, boolean showAd) {
        Bundle bundle = new Bundle();
        bundle.putInt("actrion", mainAction);
        getFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left).add(R.id.view_container, ListVideoFragment.newInstance(bundle)).addToBackStack(null).commit();
        ((MainActivity) getActivity()).showInterstitialAd(showAd);
    }
}
