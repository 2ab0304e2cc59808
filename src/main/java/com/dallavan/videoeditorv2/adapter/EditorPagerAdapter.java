/*
 * Maps the three editor tabs to their fragments: position 0 to TrimVideoFragment, 1 to
 * TrimGifFragment and 2 to ExtraFragment. Every page receives a new Bundle holding the VideoModel
 * under "video_model" and the label under "video_resolution", both fixed at construction. The two
 * trimming pages also get "actrion" set to 0 or 1.
 */
package com.dallavan.videoeditorv2.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dallavan.videoeditorv2.fragment.ExtraFragment;
import com.dallavan.videoeditorv2.fragment.TrimGifFragment;
import com.dallavan.videoeditorv2.fragment.TrimVideoFragment;
import com.dallavan.videoeditorv2.model.VideoModel;

public class EditorPagerAdapter extends FragmentStatePagerAdapter {

    public static final int TAB_CUTTER = 0;
    private static final String titleCutter = "Cutter";
    public static final int TAB_GIF = 1;
    private static final String titleGif = "Gif";
    public static final int TAB_ADD_MUSIC = 2;
    private static final String titleAddMusic = "Add Music";
    private String titles[] = {titleCutter, titleGif, titleAddMusic};
    private VideoModel video;
    private String label;

    /**
     * video and label are stored once and copied into every page's arguments; there is no setter,
     * so changing them takes a new adapter.
     */
    public EditorPagerAdapter(FragmentManager fm, VideoModel video, String label) {
        super(fm);
        this.video = video;
        this.label = label;
    }

    @Override
    public Fragment getItem(int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", this.video);
        bundle.putString("video_resolution", this.label);
        switch (position) {
            case TAB_CUTTER:
                bundle.putInt("actrion", 0);
                return TrimVideoFragment.newInstance(bundle);
            case TAB_GIF:
                bundle.putInt("actrion", 1);
                return TrimGifFragment.newInstance(bundle);
            case TAB_ADD_MUSIC:
                return ExtraFragment.newInstance(bundle);
            default:
                // Not reached while getCount stays 3, because the pager only asks for positions
                // below the count.
                return null;
        }
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
