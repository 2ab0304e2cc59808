/*
 * Lets the user pick a span of a video on a timeline, preview it, and turn that span into a GIF
 * with FFmpeg. initViews binds the views and loads the video into the player and the timeline. It
 * also registers a receiver that pauses playback on request. The trim button leads to
 * convertToGif, which checks the span length and opens a name dialog. onRename then calls saveGif,
 * which builds the path and FFmpeg arguments, shows a progress dialog and hands off to runFfmpeg;
 * on success the file is recorded and MainTabsFragment is opened. needsSeek links timeline moves
 * to playback, while cancelled, outputPath and clipDuration link saveGif, the FFmpeg callbacks and
 * cancellation.
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.dialog.ExportDialog;
import com.dallavan.videoeditorv2.dialog.SaveFileDialog;
import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.MediaScanner;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.dallavan.videoeditorv2.video.MyVideoView_Old;
import com.dallavan.videoeditorv2.video.VideoControllerView;
import com.dallavan.videoeditorv2.video.VideoTimelineView;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TrimGifFragment extends BaseFragment implements ExportDialog.ResolutionListener, RenameListener, VideoControllerView.ControllerListener {
    /**
     * Set by saveGif to the full .gif path; cancelConversion deletes whatever file this names, so
     * it must point at the current output before a conversion can be cancelled.
     */
    private String outputPath = null;
    /**
     * Created lazily on the first play, so its posts run on the thread that called
     * schedulePlaybackCheck; onPause clears its callbacks.
     */
    private Handler handler;
    /**
     * Locale.US keeps the timestamp digits in the default file name ASCII, whatever the device
     * locale.
     */
    private SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private boolean isSeeking = false;
    /**
     * Reset by each saveGif and set by cancelConversion; onSuccess checks it so a killed
     * conversion is not recorded or announced.
     */
    private boolean cancelled = false;
    // Length in seconds of the clip being converted, for the progress bar.
    private int clipDuration;
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private ProgressDialog progressDialog;

    private TextView trimButton;
    private VideoTimelineView timeline;
    private MyVideoView_Old videoView;
    private VideoControllerView controller;
    /**
     * True when the next play must restart from the left handle: set by any timeline move and by
     * reaching the right handle, cleared by a play that seeks and by onPlaybackReset.
     */
    private boolean needsSeek = false;
    private String videoResolution;
    private VideoModel videoModel;
    private SaveFileDialog saveDialog;
    private MediaDatabaseHelper fileStore;
    private String errorMessage;
    /**
     * 0 stores the GIF with its measured duration, as type 0, and opens tab 0; any other value
     * stores zero duration, type 2 and tab 2. Nothing in this class changes it from 0.
     */
    private int saveMode = 0;
    private String[] ffmpegArgs;
    private int selectedIndex = 1;
    /**
     * Any component can pause playback by broadcasting action_pause_video; null intents and
     * intents without an action are ignored.
     */
    private BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) return;
            String action = intent.getAction();
            switch (action) {
                case "action_pause_video":
                    pausePlayback();
                    break;
            }
        }
    };

    /**
     * The bundle should carry a parcelable "video_model" and may carry "video_resolution";
     * bindViews reads both.
     */
    public static TrimGifFragment newInstance(Bundle data) {
        TrimGifFragment fragment = new TrimGifFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void initViews() {
        // bindViews must run first, because the next two calls use the bound views and videoModel.
        bindViews();
        setupVideoView();
        setupTimeline();
        registerPauseReceiver();
    }

    private void registerPauseReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_pause_video");
        getContext().registerReceiver(pauseReceiver, filter);
    }

    // Polls playback and pauses once the position passes the right trim handle
    private void schedulePlaybackCheck() {
        if (handler == null) {
            handler = new Handler();
        }
        // Dropping any earlier poll keeps a single loop alive when play is pressed repeatedly.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log(" posssss     " + videoView.getCurrentPosition() + "___" + (timeline.getRightProgress() * 100 * videoView.getDuration() / 100));
                // rightProgress * 100 * duration / 100 reduces to rightProgress times the
                // duration; with rightProgress 0.5 and a duration of 60000 the loop pauses once
                // the position reaches 30000.
                if (videoView.getCurrentPosition() >= timeline.getRightProgress() * 100 * videoView.getDuration() / 100) {
                    Logger.log("paissssssssssssssss  ");
                    needsSeek = true;
                    pausePlayback();
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // Because the check runs every 500 ms, playback can pass the right handle by
                    // up to that much before it pauses.
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trim_video;
    }

    private void bindViews() {
        fileStore = MediaDatabaseHelper.getInstance(getContext());
        videoModel = getArguments().getParcelable("video_model");
        videoResolution = getArguments().getString("video_resolution");
        // Without a video there is nothing to edit, so the fragment leaves the back stack.
        // initViews() still goes on to setupVideoView, which reads videoModel.
        if (videoModel == null) {
            getFragmentManager().popBackStack();
            return;
        }
        ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(getContext());
        trimButton = (TextView) findView(R.id.tv_trim);
        trimButton.setOnClickListener(view -> onTrimClick(view));
        timeline = (VideoTimelineView) findView(R.id.video_timeline);
        videoView = (MyVideoView_Old) findView(R.id.video_view);
        View foreground = findView(R.id.foreground_video);
        // The same foreground view is passed to the player as its dependent view and is also used
        // as the controller below.
        videoView.setDependentView(foreground);
        controller = (VideoControllerView) findView(R.id.foreground_video);

        controller.setListener(this);
        controller.setViewVideoView(videoView);

        trimButton.setText(getString(R.string.convert_to_gif));
    }

    private void onTrimClick(View view) {
        convertToGif();
    }

    private boolean convertToGif() {
        // Probes the source video; the info arrives through the failure callback
        runFfmpeg(new String[]{"-i", videoModel.getPath()}, null, null, true);

        // Example: with progresses 0.25 and 0.75 and a length of 40000, start is round(10000 /
        // 1000) = 10 and end is 30, giving a duration of 20.
        int startMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
        int endMs = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);
        int duration = endMs - startMs;
        // Only spans from 1 to 20 inclusive go on; in the example above, moving the right handle
        // to 0.8 makes the duration 22 and shows the refusal toast.
        if (duration < 1 || duration > 20) {
            ToastHelper.makeText(getContext(), getString(R.string.not_convert_to_gif), ToastHelper.DURATION, 0).show();
            return true;
        }

        // Panning keeps the name dialog visible above the keyboard; onSuccess switches back to
        // ADJUST_RESIZE.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        String fileName = "GIF_" + fileNameFormat.format(System.currentTimeMillis());
        saveDialog = new SaveFileDialog(getContext(), this, fileName, getString(R.string.save));
        saveDialog.createDialog();
        pausePlayback();

        return true;
    }

    public void pausePlayback() {
        // Guards against the receiver or a lifecycle call arriving when bindViews returned early
        // and the views were never bound.
        if (videoView == null || controller == null) return;
        videoView.pause();
        controller.showPausedState();
    }

    private void setupTimeline() {
        timeline.reset();
        timeline.setVideoPath(videoModel.getPath());
        timeline.setOnProgressChangeListener((leftProgress, progress) -> seekTimeline(leftProgress, progress));
    }

    private void seekTimeline(boolean leftProgress, long progress) {
        // Any handle move marks the next play to restart from the left handle, while this seek
        // shows the frame at the dragged position.
        needsSeek = true;
        if (videoView.isPlaying()) {
            videoView.pause();
            controller.showPausedState();
        }
        videoView.seekTo((int) progress);
    }

    private void setupVideoView() {
        videoView.setVideoPath(videoModel.getPath());
        videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(long time) {

            }

            @Override
            public void onPaused() {

            }
        });
        videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
    }

    private void onVideoPrepared(MediaPlayer mp) {
        videoView.setHandleListener(false);
        videoView.start();
        videoView.pause();
        videoView.setHandleListener(true);
    }

    @Override
    public void onDestroy() {
        // This pairs with registerPauseReceiver in initViews(). If it is unregistered without a
        // matching registration, an IllegalArgumentException is thrown.
        getContext().unregisterReceiver(pauseReceiver);
        super.onDestroy();
    }

    /**
     * Returning true tells MediaPlayer the error was handled, so it does not go on to call the
     * completion listener.
     */
    private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    @Override
    public void onResolutionChosen() {

    }

    @Override
    public void onPlaybackReset() {
        needsSeek = false;
    }

    @Override
    public void onPlayClicked() {
        if (videoView != null && controller != null) {
            // Example: a left progress of 0.25 and a duration of 40000 seeks to 10000 before
            // playing.
            if (needsSeek) {
                Logger.log(" xxx              " + (int) (timeline.getLeftProgress() * 100 * videoView.getDuration() / 100));
                videoView.seekTo((int) (timeline.getLeftProgress() * 100 * videoView.getDuration() / 100));
                videoView.start();
                controller.showPlayingState();
                needsSeek = false;
            } else {
                Logger.log(" xxx endddd");
                videoView.start();
                controller.showPlayingState();
            }
        }
        // Runs after either branch, restarting the single polling loop that stops at the right
        // handle.
        schedulePlaybackCheck();
    }

    @Override
    public void onPauseClicked() {
        if (videoView == null || controller == null) return;
        videoView.pause();
        controller.showPausedState();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        // Stops the polling loop so it does not keep running while the fragment is paused.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onRename(String oldName, String newName) {
        // The name chosen in the save dialog becomes the file's base name; saveGif appends ".gif".
        saveGif(newName);
    }

    private void saveGif(String name) {
        cancelled = false;
        // A stored folder takes priority; if it is empty, the app folder on external storage is
        // used, and both saveMode branches give the same path.
        outputPath = AppPreferences.getInstance().getWithDefault("local_save_file", String.class, "");

        if (TextUtils.isEmpty(outputPath)) {
            if (saveMode == 0) {
                outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
            } else {
                outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
            }
        }

        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }

        // The name is appended directly, so a stored folder must end with a slash.
        outputPath += name + ".gif";

        // An existing file stops the save before any dialog or FFmpeg run, leaving it untouched.
        if (new File(outputPath).exists()) {
            ToastHelper.makeText(getContext(), getString(R.string.name_file_exist), ToastHelper.DURATION, 3).show();
            return;
        }

        int startMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
        int endMs = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);
        int duration = endMs - startMs;
        // Only the lower bound is checked here; the 20 limit was applied in convertToGif before
        // the name dialog opened.
        if (duration < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        clipDuration = duration;

        // -ss before -i seeks the input to the start, -t limits the length, -y overwrites,
        // scale=300:-1 sets a 300-pixel width and keeps the aspect ratio, and -r 10 sets ten
        // frames per second.
        String[] args = new String[]{"-ss", "" + startMs, "-t", "" + duration, "-y", "-i", videoModel.getPath(), "-vf", "scale=300:-1", "-r", "10", outputPath};
        showProgressDialog();
        runFfmpeg(args, outputPath, name, false);
    }

    /**
     * isGetInfo selects probe handling or conversion handling in every callback; output and
     * fileName are used only by a conversion.
     */
    private void runFfmpeg(String[] args, String output, String fileName, boolean isGetInfo) {
        try {
            ffmpeg.execute(args, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    Logger.log("Failed     " + message);
                    if (isGetInfo) {
                        errorMessage = MediaUtils.parseOutput(message);
                    } else {
                        ToastHelper.makeText(getContext(), getString(R.string.can_not_create_file), ToastHelper.DURATION, 3).show();
                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(String message) {
                    if (isGetInfo) {
                        Logger.log("naaaaaaaaaaa  " + message);
                        MediaUtils.parseOutput(message);
                    } else {
                        // A cancelled run has already had its file deleted and its dialog
                        // dismissed, so nothing more happens.
                        if (cancelled) return;
                        if (saveMode == 0) {
                            MediaScanner.scanFile(getContext(), output);
                            fileStore.insertMedia(fileName, output, MediaUtils.getDuration(output), String.valueOf(new File(output).length()), 0, "", "");
                        } else {
                            MediaScanner.scanFile(getContext(), output);
                            fileStore.insertMedia(fileName, output, 0l, String.valueOf(new File(output).length()), 2, "", "");
                        }
                        ToastHelper.makeText(getContext(), getString(R.string.create_file), ToastHelper.DURATION, 1).show();
                        // Undoes the ADJUST_PAN set when the name dialog opened.
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        progressDialog.setProgress(100);
                        progressDialog.dismiss();
                        // Tells MainTabsFragment which tab to show, matching the media type stored
                        // just above.
                        Bundle data = new Bundle();
                        if (saveMode == 0) {
                            data.putInt("open_fragment", 0);
                        } else {
                            data.putInt("open_fragment", 2);
                        }
                        MainTabsFragment mainTabsFragment = new MainTabsFragment();
                        mainTabsFragment.setArguments(data);
                        addFragment(mainTabsFragment);
                    }
                }

                @Override
                public void onProgress(String message) {
                    if (isGetInfo) {

                    } else {
                        Logger.log(message);
                        // The progress is divided by the trimmed length, so a 10-second clip reaches
                        // 100 percent as its last second is written.
                        float dur = (int) MediaUtils.parseProgress(message, (Long.parseLong(videoModel.getDuration())) / 1000);
                        float time = clipDuration;
                        // The int cast above drops any fraction from parseProgress, so the bar
                        // moves in steps of 100 / clipDuration percent, such as 10 percent for a
                        // 10-second clip.
                        dur = dur / time;
                        if (progressDialog != null) {
                            progressDialog.setProgress((int) (dur * 100));
                        }
                    }
                }

                @Override
                public void onFinish() {
                    Logger.log("aaaaaaaaaa");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException ex) {
            ex.printStackTrace();
        }
    }

    private void showProgressDialog() {
        progressDialog = new ProgressDialog(getContext());
        // With back-press cancelling disabled, the dialog closes only through its Cancel button or
        // on success.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(getString(R.string.progress_dialog_saving));
        progressDialog.setProgress(0);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> onProgressCancel(dialog, which));
        progressDialog.show();
    }

    private void onProgressCancel(DialogInterface dialog, int which) {
        cancelConversion();
    }

    private void cancelConversion() {
        // Set before killing the process, so a success callback that still arrives is ignored.
        cancelled = true;
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        if (outputPath != null) {
            // Removes the partly written GIF so that a later save under the same name does not hit
            // the exists check.
            new File(outputPath).delete();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        // Called when the save dialog is cancelled; the null check covers a call made before
        // convertToGif has created it.
        if (saveDialog == null)
            return;
        saveDialog.dismiss();
    }

    @Override
    public void onNameEmpty() {
        // Only warns; unlike onCancel, it leaves the save dialog open.
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastHelper.DURATION, 3).show();
    }

    @Override
    public void onFinish() {
        // Shows the invalid-character warning and leaves the save dialog open.
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastHelper.DURATION, 3).show();
    }
}
