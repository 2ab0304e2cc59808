package com.dallavan.videoeditorv2.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Play/pause layer over a video: a tap asks the listener to play or pause, depending on whether
 * the video is playing; the screen then calls showPlayingState or showPausedState.
 */
public class VideoControllerView extends FrameLayout {
    public interface ControllerListener {
        void onPlayClicked();

        void onPauseClicked();

        /** A video was attached: playback starts afresh, no pending seek. */
        void onPlaybackReset();
    }

    private final ImageView playIcon;
    private ControllerListener listener;
    private VideoView videoView;

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playIcon = new ImageView(context);
        playIcon.setImageResource(android.R.drawable.ic_media_play);
        addView(playIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // The whole layer takes the tap, not just the icon.
        setOnClickListener(v -> onTap());
    }

    public void setListener(ControllerListener listener) {
        this.listener = listener;
    }

    public void setViewVideoView(VideoView videoView) {
        this.videoView = videoView;
        // With no listener yet, attaching sends no reset, so the listener should be set first.
        if (listener != null) {
            listener.onPlaybackReset();
        }
    }

    private void onTap() {
        if (listener == null) {
            return;
        }
        // No attached video counts as not playing, so the tap asks to play.
        if (videoView != null && videoView.isPlaying()) {
            listener.onPauseClicked();
        } else {
            listener.onPlayClicked();
        }
    }

    /** Playing: the play icon is hidden so the picture is clear. */
    public void showPlayingState() {
        playIcon.setVisibility(GONE);
    }

    public void showPausedState() {
        playIcon.setVisibility(VISIBLE);
    }
}
