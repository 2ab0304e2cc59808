/*
 * Plays one video file full screen in a BetterVideoPlayer. initViews sets the fullscreen flag,
 * reads the VideoModel from "video_model", starts playback from its path and attaches the
 * callback. setupToolbar shows the video's name with a back button. When playback ends,
 * MainActivity is asked to show an interstitial ad, and onDestroy clears the flag.
 */
package com.dallavan.videoeditorv2.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editormv.video.vhai.std.R;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import java.io.File;

public class VideoPlayerFragment extends BaseFragment {
    private BetterVideoPlayer videoPlayer;
    private VideoModel video;

    /**
     * The bundle must carry a VideoModel under "video_model", which initViews reads.
     */
    public static VideoPlayerFragment newInstance(Bundle bundle) {
        VideoPlayerFragment videoPlayerFragment = new VideoPlayerFragment();
        videoPlayerFragment.setArguments(bundle);
        return videoPlayerFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }

    @Override
    public void initViews() {
        // onDestroy clears the fullscreen flag again. Leaving either step out keeps the rest of the
        // app full screen or never makes this screen full screen.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.video = (VideoModel) getArguments().getParcelable("video_model");
        // The path is wrapped as a file Uri, so it must be a local file path.
        Uri uri = Uri.fromFile(new File(this.video.getPath()));
        this.videoPlayer = (BetterVideoPlayer) findView(R.id.bvp);
        // Playback starts on its own once the source is prepared, and the controls hide while it
        // plays.
        this.videoPlayer.setAutoPlay(true);
        this.videoPlayer.setSource(uri);
        this.videoPlayer.setHideControlsOnPlay(true);
        // Swipe gestures get the activity's window, the same one set full screen above.
        this.videoPlayer.enableSwipeGestures(getActivity().getWindow());
        this.videoPlayer.setCallback(new com.halilibo.bettervideoplayer.BetterVideoCallback() {
            // Of all these callbacks only completion acts: reaching the end asks MainActivity for
            // an interstitial ad, passing true.
            @Override
            public void onCompletion(BetterVideoPlayer player) {
                ((MainActivity) VideoPlayerFragment.this.getActivity()).showInterstitialAd(true);
            }

            @Override
            public void onStopped(BetterVideoPlayer player) {
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean controlsShown) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onSeek(int position, BetterVideoPlayer player) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
            }
        });
    }

    @Override
    public void onDestroy() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(view -> VideoPlayerFragment.this.onNavigationClick(view));
        // Uses video, which initViews fills from the arguments.
        getToolbar().setTitle(this.video.getName());
    }

    private void onNavigationClick(View view) {
        // Back pops this fragment off the back stack; onStop then pauses the player.
        getFragmentManager().popBackStack();
    }

    /**
     * When the fragment stops, the player is paused as well, so it does not keep going in the
     * background.
     */
    @Override
    public void onStop() {
        super.onStop();
        this.videoPlayer.pause();
    }
}
