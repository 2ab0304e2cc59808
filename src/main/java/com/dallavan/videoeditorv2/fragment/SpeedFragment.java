/*
 * Previews a video and writes a copy whose picture and sound are both sped up or slowed down by
 * the chosen factor. The radio buttons set the speed string, which feeds both the ffmpeg filters
 * and the expected output length. The controller's play and pause clicks drive the preview, which
 * is paused before the name dialog and whenever the screen pauses.
 */
package com.dallavan.videoeditorv2.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.video.MyVideoView_Old;
import com.dallavan.videoeditorv2.video.VideoControllerView;
import com.editormv.video.vhai.std.R;

/**
 * Changes the speed of a video, picture and sound together: at 2x a 10 s clip gives about 5 s.
 */
public class SpeedFragment extends VideoSaveFragment implements VideoControllerView.ControllerListener {
    /**
     * Plain 1x is not offered; these strings go straight into the filters and the button labels.
     */
    private static final String[] SPEEDS = {"0.5", "0.75", "1.25", "1.5", "2"};
    private VideoModel videoModel;
    private MyVideoView_Old videoView;
    private VideoControllerView controller;
    /**
     * Matches one of SPEEDS, so that button starts ticked.
     */
    private String speed = "2";

    public static SpeedFragment newInstance(Bundle data) {
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.speed));
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(view -> getFragmentManager().popBackStack());
        getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_capital_on);
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> {
            // Stops the preview so it doesn't run behind the name dialog.
            pausePlayback();
            askFileName("VS_");
            return true;
        });
    }

    @Override
    public void initViews() {
        videoModel = getArguments().getParcelable("video_model");
        videoView = (MyVideoView_Old) findView(R.id.video_view);
        controller = (VideoControllerView) findView(R.id.foreground_video);
        videoView.setDependentView(controller);
        controller.setListener(this);
        controller.setViewVideoView(videoView);
        videoView.setVideoPath(videoModel.getPath());
        // Starting and pausing at once shows the first frame without reporting a play.
        videoView.setOnPreparedListener(mp -> {
            videoView.setHandleListener(false);
            videoView.start();
            videoView.pause();
            videoView.setHandleListener(true);
        });
        // Returning true marks every playback error as handled.
        videoView.setOnErrorListener((mp, what, extra) -> true);

        RadioGroup speedGroup = (RadioGroup) findView(R.id.rg_speed);
        for (String value : SPEEDS) {
            RadioButton button = new RadioButton(getContext());
            // An id lets the RadioGroup untick the default when another speed is tapped.
            button.setId(View.generateViewId());
            button.setText(value + "x");
            button.setChecked(value.equals(speed));
            // Each button's listener keeps its own value from the loop.
            button.setOnClickListener(view -> speed = value);
            speedGroup.addView(button);
        }
    }

    @Override
    protected String[] buildCommand(String output) {
        // Every speed offered lies within atempo's 0.5 to 2.0, so one step changes the sound.
        return new String[]{"-i", videoModel.getPath(), "-vf", "setpts=PTS/" + speed, "-af", "atempo=" + speed, "-preset", "ultrafast", output};
    }

    @Override
    protected long getOutputDuration() {
        // A 10000 ms clip at 0.75 gives 13333 ms, because the cast drops the fraction.
        return (long) (Long.parseLong(videoModel.getDuration()) / Float.parseFloat(speed));
    }

    public void pausePlayback() {
        // Returns early when called before initViews has found the views.
        if (videoView == null || controller == null) return;
        videoView.pause();
        controller.showPausedState();
    }

    @Override
    public void onPlaybackReset() {
    }

    @Override
    public void onPlayClicked() {
        videoView.start();
        controller.showPlayingState();
    }

    @Override
    public void onPauseClicked() {
        pausePlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the preview from playing on while the screen is not in front.
        pausePlayback();
    }
}
