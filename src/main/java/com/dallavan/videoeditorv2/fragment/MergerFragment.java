/*
 * Takes the list of picked videos and, on save, builds one ffmpeg filter graph that joins them end
 * to end. Each clip is scaled to fit the first clip's shown size and padded, then set to 30 fps.
 * It is paired with a 44.1 kHz stereo sound track, real or silent, so the concat filter gets
 * matching parts. At least two clips are needed, and the order of the list reported through
 * onVideosLoaded is the order joined.
 */
package com.dallavan.videoeditorv2.fragment;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.dallavan.videoeditorv2.adapter.ItemTouchCallback;
import com.dallavan.videoeditorv2.adapter.SortAudioAdapter;
import com.dallavan.videoeditorv2.listener.VideoListListener;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Joins the picked videos in the order shown (drag by the handle to reorder, swipe to drop one),
 * each made the first video's size.
 */
public class MergerFragment extends VideoSaveFragment implements VideoListListener {
    private List<VideoModel> videos;
    private ItemTouchHelper touchHelper;

    public static MergerFragment newInstance(Bundle data) {
        MergerFragment fragment = new MergerFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_merger;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.merger));
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(view -> getFragmentManager().popBackStack());
        getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_capital_on);
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> {
            if (videos.size() < 2) {
                ToastHelper.makeText(getContext(), getString(R.string.you_need_to_have), ToastHelper.DURATION, 2).show();
            } else {
                askFileName("VM_");
            }
            return true;
        });
    }

    @Override
    public void initViews() {
        videos = getArguments().getParcelableArrayList("list_video");
        // The drag callback reads touchHelper only when a handle is touched, by which time it has
        // been set a few lines below.
        SortAudioAdapter adapter = new SortAudioAdapter(videos, getContext(), holder -> touchHelper.startDrag(holder), this);
        RecyclerView list = (RecyclerView) findView(R.id.rv_video);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(new ItemTouchCallback(adapter));
        touchHelper.attachToRecyclerView(list);
    }

    @Override
    public void onVideosLoaded(List<VideoModel> list) {
        // buildCommand and getOutputDuration read this field, so the list reported here is the one
        // saved.
        videos = list;
    }

    @Override
    protected String[] buildCommand(String output) {
        int[] first = probe(videos.get(0).getPath());
        if (first[0] <= 0 || first[1] <= 0) {
            ToastHelper.makeText(getContext(), getString(R.string.not_support_this_file), ToastHelper.DURATION, 3).show();
            // Returning null makes the save flow stop without writing anything.
            return null;
        }
        // Sizes are rounded down to even numbers, as yuv420p needs: 1081x721 becomes 1080x720.
        int width = first[0] / 2 * 2;
        int height = first[1] / 2 * 2;
        List<String> args = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        StringBuilder parts = new StringBuilder();
        for (int i = 0; i < videos.size(); i++) {
            VideoModel video = videos.get(i);
            args.add("-i");
            args.add(video.getPath());
            // Each picture fits inside the first video's size, centred on black bars.
            filter.append(String.format(Locale.US, "[%d:v]scale=%d:%d:force_original_aspect_ratio=decrease,pad=%d:%d:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=30,format=yuv420p[v%d];",
                    i, width, height, width, height, i));
            // A clip without sound gets silence of its length, so every part has both streams.
            if (probe(video.getPath())[2] == 1) {
                filter.append(String.format(Locale.US, "[%d:a]aformat=sample_rates=44100:channel_layouts=stereo[a%d];", i, i));
            } else {
                // Locale.US keeps a dot in the seconds value, so a 2500 ms clip gives
                // atrim=duration=2.500.
                filter.append(String.format(Locale.US, "anullsrc=r=44100:cl=stereo,atrim=duration=%.3f[a%d];", Long.parseLong(video.getDuration()) / 1000f, i));
            }
            parts.append("[v").append(i).append("][a").append(i).append(']');
        }
        // For three clips this ends with [v0][a0][v1][a1][v2][a2]concat=n=3:v=1:a=1[v][a].
        filter.append(parts).append("concat=n=").append(videos.size()).append(":v=1:a=1[v][a]");
        Collections.addAll(args, "-filter_complex", filter.toString(), "-map", "[v]", "-map", "[a]", "-preset", "ultrafast", output);
        return args.toArray(new String[0]);
    }

    @Override
    protected long getOutputDuration() {
        // Sum of the stored lengths: clips of 3000 ms and 4500 ms give 7500 ms.
        long total = 0;
        for (VideoModel video : videos) {
            total += Long.parseLong(video.getDuration());
        }
        return total;
    }

    /** Width and height as shown (rotation applied), and 1 when the file has sound. */
    private static int[] probe(String path) {
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            int width = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int sound = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO)) ? 1 : 0;
            // A rotation of 90 or 270 swaps width and height, so a 1920x1080 frame rotated 90
            // degrees reports 1080x1920.
            if (number(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)) % 180 != 0) {
                return new int[]{height, width, sound};
            }
            return new int[]{width, height, sound};
        } catch (IOException | RuntimeException e) {
            // Any failure, including a number that won't parse, gives all zeros: no size and no
            // sound.
            return new int[3];
        }
    }

    private static int number(String value) {
        // A missing value counts as 0.
        return value == null ? 0 : Integer.parseInt(value);
    }
}
