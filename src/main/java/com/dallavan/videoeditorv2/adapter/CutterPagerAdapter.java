/*
 * Supplies a three-page pager whose pages are all TrimFragment instances, built from a Bundle that
 * carries the adapter's VideoModel under "video_model". The "actrion" int tells the first two
 * pages apart (0 and 1), while the third page gets no "actrion" entry.
 */
package com.dallavan.videoeditorv2.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallavan.videoeditorv2.fragment.TrimFragment;
import com.dallavan.videoeditorv2.model.VideoModel;

public class CutterPagerAdapter extends FragmentStatePagerAdapter {
    public static final int TAB_CUTTER = 0;
    private static final String titleCutter = "Cutter";
    public static final int TAB_GIF = 1;
    private static final String titleGif = "Gif";
    public static final int TAB_ADD_MUSIC = 2;
    private static final String titleAddMusic = "Add Music";
    /**
     * Only the array's length is used here: getCount returns 3, so the pager asks for positions 0
     * to 2.
     */
    private String titles[] = {titleCutter, titleGif, titleAddMusic};
    private VideoModel video;
    private String label;

    public CutterPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh Bundle is built on each call, so no two pages share an arguments object.
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", this.video);
        switch (position) {
            case TAB_CUTTER:
                bundle.putInt("actrion", 0);
                return TrimFragment.newInstance(bundle);
            case TAB_GIF:
                bundle.putInt("actrion", 1);
                return TrimFragment.newInstance(bundle);
            case TAB_ADD_MUSIC:
                // With no "actrion" key, this page's arguments differ from the other two only by
                // that absence.
                return TrimFragment.newInstance(bundle);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
