// Stand-in for the BetterVideoPlayer library: a view playing a Uri with a MediaPlayer. It draws no
// picture and has no on-screen controls; a tap toggles play and pause.
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Window;
import android.widget.FrameLayout;

import java.io.IOException;

public class BetterVideoPlayer extends FrameLayout {
    private static final int PROGRESS_INTERVAL_MS = 100;
    private MediaPlayer player;
    private boolean prepared;
    private boolean autoPlay;
    private Uri source;
    private BetterVideoCallback callback;
    private BetterVideoProgressCallback progressCallback;
    private final Runnable progressUpdate = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && progressCallback != null) {
                progressCallback.onVideoProgressUpdate(player.getCurrentPosition(),
                        player.getDuration());
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        });
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Without on-screen controls there is nothing to hide. */
    public void setHideControlsOnPlay(boolean hide) {
    }

    /** Without on-screen controls there is no progress bar to show. */
    public void setBottomProgressBarVisibility(boolean visible) {
    }

    /** The window that swipe gestures would change; this stand-in has no gestures. */
    public void enableSwipeGestures(Window window) {
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(BetterVideoProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /**
     * Preparation starts once the current work on the main thread is done, so a callback set
     * right after hears of it.
     */
    public void setSource(Uri source) {
        this.source = source;
        post(this::prepare);
    }

    /** Prepares the source (again, after reset()). */
    public void prepare() {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (callback != null) {
                callback.onPrepared(this);
            }
            if (autoPlay) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (callback != null) {
                callback.onCompletion(this);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            if (callback != null) {
                callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
            }
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (callback != null) {
                callback.onBuffering(percent);
            }
        });
        try {
            player.setDataSource(getContext(), source);
            if (callback != null) {
                callback.onPreparing(this);
            }
            player.prepareAsync();
        } catch (IOException e) {
            if (callback != null) {
                callback.onError(this, e);
            }
        }
    }

    /** Whether the source is ready to play. */
    public boolean isPrepared() {
        return prepared;
    }

    /** Whether it is playing. */
    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /** Plays; before the source is ready, plays as soon as it is. */
    public void start() {
        if (player == null || !prepared) {
            autoPlay = true;
            return;
        }
        player.start();
        if (callback != null) {
            callback.onStarted(this);
        }
        removeCallbacks(progressUpdate);
        post(progressUpdate);
    }

    /** Pauses. */
    public void pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        if (callback != null) {
            callback.onPaused(this);
        }
    }

    /** Stops. */
    public void stop() {
        if (player == null || !prepared) {
            return;
        }
        player.stop();
        prepared = false;
        if (callback != null) {
            callback.onStopped(this);
        }
    }

    /** Resets the player; it needs a new source to play again. */
    public void reset() {
        if (player != null) {
            player.reset();
            prepared = false;
        }
    }

    /** Releases the player. */
    public void release() {
        removeCallbacks(progressUpdate);
        if (player != null) {
            player.release();
            player = null;
            prepared = false;
        }
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (player != null) {
            player.setVolume(leftVolume, rightVolume);
        }
    }
}
