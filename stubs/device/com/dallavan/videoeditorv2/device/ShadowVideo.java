// Stand-in for the device's android.widget.VideoView playback (a Robolectric shadow): the view drives a
// MediaPlayer on its source, as the real one does, so it gets prepared asynchronously, reports the file's real
// duration and keeps a playback position; no picture is decoded.
package com.dallavan.videoeditorv2.device;

import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

@Implements(VideoView.class)
public class ShadowVideo extends ShadowVideoView {
    @RealObject
    private VideoView view;
    private MediaPlayer player;
    private boolean prepared;
    private boolean startWhenPrepared;

    @Implementation
    @Override
    protected void setVideoPath(String path) {
        open(Uri.parse(path));
    }

    private void open(Uri uri) {
        stopPlayback();
        player = new MediaPlayer();
        player.setOnPreparedListener(mp -> {
            prepared = true;
            if (getOnPreparedListener() != null) {
                getOnPreparedListener().onPrepared(mp);
            }
            if (startWhenPrepared) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (getOnCompletionListener() != null) {
                getOnCompletionListener().onCompletion(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            prepared = false;
            // With no listener, or one that returns false, nothing is shown here, while the real
            // view opens an error dialog.
            return getOnErrorListener() != null && getOnErrorListener().onError(mp, what, extra);
        });
        try {
            player.setDataSource(view.getContext(), uri);
            player.prepareAsync();
        } catch (Exception e) {
            // As the real view: an unplayable source is reported to the error listener, on the main thread.
            MediaPlayer failed = player;
            view.post(() -> {
                if (getOnErrorListener() != null) {
                    getOnErrorListener().onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    @Implementation
    @Override
    protected void start() {
        if (prepared) {
            player.start();
        }
        startWhenPrepared = !prepared;
    }

    @Implementation
    @Override
    protected void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
        startWhenPrepared = false;
    }

    @Implementation
    @Override
    protected boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    @Implementation
    @Override
    protected void seekTo(int msec) {
        // A seek before preparing is dropped here, while the real view keeps it and seeks once
        // prepared.
        if (prepared) {
            player.seekTo(msec);
        }
    }

    @Implementation
    @Override
    protected int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    /** The duration in ms, -1 until the source is prepared (as the real view). */
    @Implementation
    @Override
    protected int getDuration() {
        return prepared ? player.getDuration() : -1;
    }

    @Implementation
    @Override
    protected void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        startWhenPrepared = false;
    }
}
