/*
 * Shows a dialog that starts playing one sound file as soon as it is built and lets the button
 * pause and resume it. setMusic must be called before the dialog is shown, since onCreateDialog
 * reads the title and path from it. The player is released on dismiss, or at once when it can't be
 * prepared.
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.io.IOException;

/**
 * Plays one sound of the studio with a play/pause button; playback stops when the dialog closes.
 */
public class PlaybackDialogFragment extends DialogFragment {
    private MusicModel music;
    private MediaPlayer player;
    private ImageView playButton;

    /**
     * Returns this so the call can be chained before show.
     */
    public PlaybackDialogFragment setMusic(MusicModel music) {
        this.music = music;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_playback, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(music.getTitle());
        playButton = view.findViewById(R.id.iv_play_pause);
        playButton.setOnClickListener(v -> togglePlayback());
        player = new MediaPlayer();
        try {
            player.setDataSource(music.getPath());
            // prepare runs synchronously, so playback starts before the dialog appears.
            player.prepare();
            player.start();
            // At the end of the sound the button goes back to the play icon, and a later tap
            // starts the sound again from the beginning.
            player.setOnCompletionListener(mp -> playButton.setImageResource(android.R.drawable.ic_media_play));
        } catch (IOException | RuntimeException e) {
            release();
            ToastHelper.makeText(getContext(), getString(R.string.not_support_this_file), ToastHelper.DURATION, 3).show();
            // Nothing to play: the dialog goes away after the message.
            dismiss();
        }
        return new AlertDialog.Builder(getContext()).setView(view).create();
    }

    private void togglePlayback() {
        // After release the player is null and taps do nothing.
        if (player == null) return;
        if (player.isPlaying()) {
            player.pause();
            playButton.setImageResource(android.R.drawable.ic_media_play);
        } else {
            player.start();
            playButton.setImageResource(android.R.drawable.ic_media_pause);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            // Nulling the field lets release run twice, on the error path and again in onDismiss,
            // without touching a released player.
            player = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        release();
    }
}
