/*
 * Backs a three-tab pager, mapping position 0 to VideoListFragment, 1 to AudioListFragment and 2
 * to GifListFragment through each class's no-argument newInstance.
 */
package com.dallavan.videoeditorv2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallavan.videoeditorv2.fragment.AudioListFragment;
import com.dallavan.videoeditorv2.fragment.GifListFragment;
import com.dallavan.videoeditorv2.fragment.VideoListFragment;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    public static final int TAB_VIDEO = 0;
    private static final String titleVideo = "Video";
    public static final int TAB_MP3_CONVERT = 1;
    private static final String titleMp3Convert = "Mp3 Convert";
    public static final int TAB_GIF = 2;
    private static final String titleGif = "Gif";
    /**
     * The array's length sets the page count, and its order matches the TAB_ constants 0 to 2.
     */
    private String titles[] = {titleVideo, titleMp3Convert, titleGif};

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case TAB_VIDEO:
                return VideoListFragment.newInstance();
            case TAB_MP3_CONVERT:
                return AudioListFragment.newInstance();
            case TAB_GIF:
                return GifListFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
