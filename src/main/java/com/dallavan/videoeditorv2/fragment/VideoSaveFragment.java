/*
 * Runs the save of a new video for its subclasses: askFileName opens a name dialog, and its
 * onRename calls save. save builds the output path, asks the subclass for the ffmpeg arguments and
 * runs them, reporting progress against getOutputDuration. Cancel kills ffmpeg and deletes the
 * partial file, and failure deletes it too. Success scans the file, stores it as a video row and
 * adds the studio screen. The cancelled flag is shared between the cancel button and the ffmpeg
 * callbacks, so late results of a cancelled run are ignored.
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.dialog.SaveFileDialog;
import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.MediaScanner;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Save flow shared by the screens that write a new video (speed, merger, add music): asks a name,
 * runs ffmpeg into the save folder behind a progress dialog that can cancel, records the file as a
 * video and opens My Studio on its video tab.
 */
public abstract class VideoSaveFragment extends BaseFragment implements RenameListener {
    /**
     * The default name is the prefix followed by the current local time: year, month and day, an
     * underscore, then hours, minutes and seconds.
     */
    private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private SaveFileDialog saveDialog;
    private ProgressDialog progressDialog;
    private String outputPath;
    private boolean cancelled;

    /** The ffmpeg arguments writing the new video to output, or null to write nothing. */
    protected abstract String[] buildCommand(String output);

    /** Length of the new video in ms, for the progress bar. */
    protected abstract long getOutputDuration();

    protected void askFileName(String prefix) {
        saveDialog = new SaveFileDialog(getContext(), this, prefix + fileNameFormat.format(System.currentTimeMillis()), getString(R.string.save));
        saveDialog.createDialog();
    }

    private void save(String name) {
        // The stored folder ends with a slash, so the name and extension are appended directly.
        String folder = AppPreferences.getInstance().getWithDefault("local_save_file", String.class, "");
        if (TextUtils.isEmpty(folder)) {
            folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
        }
        new File(folder).mkdirs();
        String output = folder + name + ".mp4";
        // An existing file is never overwritten; the user must pick another name.
        if (new File(output).exists()) {
            ToastHelper.makeText(getContext(), getString(R.string.name_file_exist), ToastHelper.DURATION, 3).show();
            return;
        }
        String[] args = buildCommand(output);
        if (args == null) {
            return;
        }
        // Kept for cancelSave, which deletes the file the running command writes.
        outputPath = output;
        cancelled = false;
        showProgressDialog();
        if (ffmpeg == null) {
            ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(getContext());
        }
        try {
            ffmpeg.execute(args, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    // After a cancel the dialog is already gone and the file deleted, so the late
                    // callback does nothing.
                    if (cancelled) return;
                    progressDialog.dismiss();
                    new File(output).delete();
                    ToastHelper.makeText(getContext(), getString(R.string.can_not_create_file), ToastHelper.DURATION, 3).show();
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String message) {
                    if (cancelled) return;
                    MediaScanner.scanFile(getContext(), output);
                    // Type 0 files it as a video. The size is the byte count as text, which the
                    // list readers parse back, and resolution and bitrate stay empty.
                    MediaDatabaseHelper.getInstance(getContext()).insertMedia(name, output, MediaUtils.getDuration(output), String.valueOf(new File(output).length()), 0, "", "");
                    progressDialog.dismiss();
                    ToastHelper.makeText(getContext(), getString(R.string.save_video_success), ToastHelper.DURATION, 1).show();
                    Bundle data = new Bundle();
                    data.putInt("open_fragment", 0);
                    MainTabsFragment studio = new MainTabsFragment();
                    studio.setArguments(data);
                    addFragment(studio);
                }

                @Override
                public void onProgress(String message) {
                    // Works in whole seconds. An output under 1 s gives 0, so no progress is shown
                    // and there is no division by zero.
                    long total = getOutputDuration() / 1000;
                    if (total <= 0) return;
                    try {
                        float done = MediaUtils.parseProgress(message, total);
                        // With 30 s done of 120 s, the bar is set to 25.
                        progressDialog.setProgress((int) (done * 100 / total));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            // Another command is already running, so this save is dropped and its dialog closed.
            progressDialog.dismiss();
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        // Back and touches outside can't close it, so only the Cancel button ends a running save.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> cancelSave());
        progressDialog.show();
    }

    /** Stops ffmpeg and removes the partial file. */
    private void cancelSave() {
        cancelled = true;
        // The flag is set first so the failure callback of the killed process is ignored.
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        new File(outputPath).delete();
        progressDialog.dismiss();
    }

    @Override
    public void onRename(String name, String path) {
        // Only the name is used; the folder comes from preferences in save.
        save(name);
    }

    @Override
    public void onCancel() {
        saveDialog.dismiss();
    }

    @Override
    public void onNameEmpty() {
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastHelper.DURATION, 3).show();
    }

    @Override
    public void onFinish() {
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastHelper.DURATION, 3).show();
    }
}
