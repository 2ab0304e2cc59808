/*
 * Holds the music file picked for the current video and, on save, builds the ffmpeg command that
 * mixes it into the video's sound. The pick arrives by broadcast from the audio list opened over
 * this page, is kept in a field and shown by onShown. The inherited save flow then asks a name
 * with the VA_ prefix and runs the command.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.io.File;

/**
 * The editor's add-music page: the music chosen (sent back as "choose_music" with "path_music") is
 * mixed into the video's sound when the editor's save is tapped.
 */
public class ExtraFragment extends VideoSaveFragment {
    private VideoModel videoModel;
    private String musicPath;
    private TextView musicView;
    /**
     * Registered in initViews and unregistered in onDestroy; each broadcast replaces the earlier
     * pick.
     */
    private final BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            musicPath = intent.getStringExtra("path_music");
            onShown();
        }
    };

    public static ExtraFragment newInstance(Bundle data) {
        ExtraFragment fragment = new ExtraFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_extra;
    }

    @Override
    public void initViews() {
        videoModel = getArguments().getParcelable("video_model");
        musicView = (TextView) findView(R.id.tv_music);
        findView(R.id.btn_choose_music).setOnClickListener(view -> addFragment(AudioListFragment.newInstance()));
        getContext().registerReceiver(musicReceiver, new IntentFilter("choose_music"));
        onShown();
    }

    /** Called when the page's tab is selected: shows the chosen music. */
    public void onShown() {
        // Only the file name of the pick is shown, so /music/song.mp3 appears as song.mp3.
        musicView.setText(musicPath == null ? getString(R.string.you_not_add_music) : new File(musicPath).getName());
    }

    /** The editor's save: asks a name when music was chosen. */
    public void save() {
        // Without a pick there is nothing to mix, so no name dialog opens.
        if (musicPath == null) {
            ToastHelper.makeText(getContext(), getString(R.string.you_not_add_music), ToastHelper.DURATION, 2).show();
            return;
        }
        askFileName("VA_");
    }

    @Override
    protected String[] buildCommand(String output) {
        // Both sound streams are mixed, with the result lasting as long as the video's own sound.
        // The picture is copied without re-encoding, and only the mixed sound is encoded as AAC.
        return new String[]{"-i", videoModel.getPath(), "-i", musicPath, "-filter_complex", "[0:a][1:a]amix=inputs=2:duration=first[a]",
                "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", output};
    }

    @Override
    protected long getOutputDuration() {
        // The picture is copied whole, so the output is as long as the source; the stored duration
        // is text in milliseconds.
        return Long.parseLong(videoModel.getDuration());
    }

    @Override
    public void onDestroy() {
        getContext().unregisterReceiver(musicReceiver);
        super.onDestroy();
    }
}
