/*
 * Lets the user trim a range of a video on a timeline and save that range's audio as a separate
 * file, using the libffmpeg wrapper to run FFmpeg. Dragging the timeline pauses playback and seeks
 * to the left marker. Pressing play starts a 500 ms poll that pauses playback at the right marker.
 * The save item measures the clip and opens a naming dialog, and onRename starts startConversion.
 * startConversion builds FFmpeg arguments from shared format state (useCopyCodec, useM4aCodec,
 * outputExtension, selectedBitrate, aacBitrate) set by the format and bitrate menus, then
 * runFfmpeg executes them. Success scans the file, records it in the media database and opens
 * MainTabsFragment.
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.dialog.SaveFileDialog;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.MediaScanner;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.video.MyVideoView_Old;
import com.dallavan.videoeditorv2.video.VideoControllerView;
import com.dallavan.videoeditorv2.video.VideoTimelineView;
import com.dallavan.videoeditorv2.view.RangeSeekBar;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class VideoToMp3Fragment extends BaseFragment implements View.OnClickListener, RenameListener, VideoControllerView.ControllerListener {
    public static int sharedCounter = 0;
    public static int defaultSaveMode = 2;
    private static final int DEFAULT_OPTION = 2;
    private static final int OPTION_ZERO = 0;
    private static final int OPTION_ONE = 1;
    /**
     * Index of ".m4a" in extensionOptions and of "M4A" in formatLabels; showBitrateMenu compares
     * against this entry to pick the M4A bitrate menu.
     */
    private static final int OPTION_M4A = 2;
    private static final String MP4_EXTENSION = ".mp4";
    /**
     * Argument list built by startConversion for the current format and trim range, then handed to
     * runFfmpeg.
     */
    private String[] ffmpegArgs;
    /**
     * Holds the output folder first, then the full file path once startConversion appends name and
     * extension; cancelConversion deletes whatever file is at this path.
     */
    private String outputPath;
    /**
     * Trimmed length in whole seconds, set by saveAudio; onProgress divides the parsed position by
     * it to get a percentage.
     */
    private int clipLength;
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private VideoTimelineView timelineView;
    private VideoControllerView controllerView;
    private MyVideoView_Old videoView;
    private RangeSeekBar rangeSeekBar;
    private VideoModel videoModel;
    private Handler handler;
    private TextView formatText;
    private TextView bitrateText;
    /**
     * True after a timeline drag or after playback reached the right marker; makes the next play
     * seek back to the left marker first.
     */
    private boolean seeking;
    private String defaultBitrate = "128k";
    private ProgressDialog progressDialog;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private String mp3Extension = ".mp3";
    /**
     * Copy mode: the audio stream is copied without re-encoding into an .aac file, and the bitrate
     * menu is disabled. It is on by default for .mp4 input.
     */
    private boolean useCopyCodec = false;
    /**
     * Selects .m4a output with aacBitrate; startConversion checks it before useCopyCodec, so it
     * takes precedence.
     */
    private boolean useM4aCodec = false;
    /**
     * Stays null until a format is picked; startConversion then falls back to ".mp3" for encoded
     * output.
     */
    private String outputExtension = null;

    /**
     * Value passed to FFmpeg's -b:a; null means startConversion uses "128k".
     */
    private String selectedBitrate = null;

    private SaveFileDialog saveTask;
    private String pendingName;
    private String pendingPath = null;

    /**
     * Builds a non-cancelable horizontal dialog running from 0 to 100. Its negative button (-2 is
     * DialogInterface.BUTTON_NEGATIVE) routes to cancelConversion.
     */
    private void showProgressDialog() {
        this.progressDialog = new ProgressDialog(this.getContext());
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setTitle(this.getString(R.string.progress_dialog_saving));
        this.progressDialog.setProgress(0);
        this.progressDialog.setButton(-2, this.getString(android.R.string.cancel), (dialog, which) -> this.onSaveCancelled(dialog, which));
        this.progressDialog.show();
    }

    private void onSaveCancelled(DialogInterface dialog, int which) {
        this.cancelConversion();
    }

    @Override
    public void onDestroy() {
        // Puts back the adjust-resize mode that saveAudio switched to adjust-pan, in case the
        // fragment closes before a save succeeds.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    /**
     * extensionOptions and formatLabels are parallel: the same index gives the file extension and
     * its label. The format menu uses indices 0 to 3.
     */
    private String[] extensionOptions = new String[]{".mp3", ".wav", ".m4a", ".aac", ".ogv"};
    private String[] formatLabels = new String[]{"MP3", "WAV", "M4A", "AAC", "OGG"};
    /**
     * The five-entry label/value pair serves the MP3, WAV and AAC bitrate menu, with indices 0 to
     * 4 from 128k to 320k.
     */
    private String[] bitrateLabels128 = new String[]{"128kbps", "160kbps", "192kbps", "256kbps", "320kbps"};
    private String[] bitrateValues128 = new String[]{"128k", "160k", "192k", "256k", "320k"};
    /**
     * The three-entry pair serves the M4A bitrate menu, with indices 0 to 2 from 128k to 256k.
     */
    private String[] bitrateValues = new String[]{"128k", "192k", "256k"};
    private String[] bitrateLabels = new String[]{"128kbps", "192kbps", "256kbps"};
    /**
     * Bitrate chosen for M4A output; null until chosen, and startConversion defaults it to "128k".
     */
    private String aacBitrate = null;

    /**
     * The bundle must carry a parcelable under "video_model"; initVideoViews reads it.
     */
    public static VideoToMp3Fragment newInstance(Bundle bundle) {
        VideoToMp3Fragment fragment = new VideoToMp3Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Order matters: initVideoViews creates videoModel and the text and video views that the later
     * setup steps use.
     */
    @Override
    public void initViews() {
        this.initVideoViews();
        this.initBitrateAndFormatViews();
        this.setupVideoPlayer();
        this.setupTimeline();
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        this.getToolbar().getMenu().clear();
        this.getToolbar().setTitle(this.getString(R.string.video_to_mp3));
        this.getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        this.getToolbar().setNavigationOnClickListener(view -> this.onNavigationClick(view));
        this.getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_capital_on);
        // The save item runs saveAudio, which returns true so the click counts as handled.
        this.getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> this.onSaveMenuItemClick(item));
    }

    private void onNavigationClick(View v) {
        this.getFragmentManager().popBackStack();
    }

    private boolean onSaveMenuItemClick(MenuItem item) {
        return this.saveAudio();
    }

    private boolean saveAudio() {
        this.pauseMedia();
        // The soft input mode is switched while the name dialog is open. The success path and
        // onDestroy set it back to adjust-resize.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Marker fractions times the video length, divided by 1000 and rounded, give whole
        // seconds. For example, left 0.25, right 0.5 and length 10000 give start round(2.5)=3 and
        // end 5, so clipLength is 2.
        int clipStart = Math.round(this.timelineView.getLeftProgress() * (float) this.timelineView.getVideoLength() / 1000.0f);
        this.clipLength = Math.round(this.timelineView.getRightProgress() * (float) this.timelineView.getVideoLength() / 1000.0f) - clipStart;
        // A range that rounds to under one second is rejected here, before the naming dialog
        // opens.
        if (this.clipLength < 1) {
            ToastHelper.makeText(this.getContext(), this.getString(R.string.time_fail),
                    ToastHelper.DURATION, 3).show();
            return true;
        }
        // The suggested name is "AC_" followed by the current time in yyyyMMdd_HHmmss form.
        String defaultName = "AC_" + this.dateFormat.format(System.currentTimeMillis());
        // This fragment is passed as the dialog's RenameListener, and the conversion starts from
        // onRename.
        this.saveTask = new SaveFileDialog(this.getContext(), this, defaultName, this.getString(R.string.save));
        this.saveTask.createDialog();
        return true;
    }

    View formatView;
    View bitrateView;

    /**
     * Clicks on both rows are handled in onClick.
     */
    private void initBitrateAndFormatViews() {
        this.bitrateView = this.findView(R.id.view_bitrate);
        this.formatView = this.findView(R.id.view_format);

        this.bitrateView.setOnClickListener(this);
        this.formatView.setOnClickListener(this);
    }

    private void initVideoViews() {
        if (this.getArguments() == null) {
            this.getFragmentManager().popBackStack();
        }
        this.ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(this.getContext());
        this.videoModel = this.getArguments().getParcelable("video_model");
        this.formatText = (TextView) this.findView(R.id.tv_show_format);
        this.bitrateText = (TextView) this.findView(R.id.tv_show_bitrate);
        this.timelineView = (VideoTimelineView) this.findView(R.id.video_timeline);
        this.videoView = (MyVideoView_Old) this.findView(R.id.video_view);
        this.videoView.setDependentView(this.findView(R.id.foreground_video));
        this.controllerView = (VideoControllerView) this.findView(R.id.foreground_video);
        this.controllerView.setListener(this);
        this.controllerView.setViewVideoView(this.videoView);
        // For .mp4 input, copy mode is preselected: the bitrate text turns gray and the format
        // shows the fast AAC label.
        if (MediaUtils.getExtension(this.videoModel.getPath()).equals(".mp4")) {
            this.setAacTextColor(true);
            this.useCopyCodec = true;
            this.formatText.setText("AAC (" + this.getString(R.string.fast) + ")");
        }
    }

    private void setupVideoPlayer() {
        this.videoView.setVideoPath(this.videoModel.getPath());
        this.videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onStarted() {
            }

            @Override
            public void onPaused() {
            }

            @Override
            public void onProgress(long progress) {
            }
        });
        // Prepared video is shown paused at its start; errors return true, which under
        // MediaPlayer's contract marks them as handled so the completion listener is not called.
        this.videoView.setOnPreparedListener(mediaPlayer -> this.onVideoPrepared(mediaPlayer));
        this.videoView.setOnErrorListener((mediaPlayer, what, extra) -> VideoToMp3Fragment.onVideoError(mediaPlayer, what, extra));
    }

    /**
     * The start/pause pair leaves the player paused at the beginning. It runs with
     * setHandleListener(false) and is switched back to true right after.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        this.videoView.setHandleListener(false);
        this.videoView.start();
        this.videoView.pause();
        this.videoView.setHandleListener(true);
    }

    private void setupTimeline() {
        this.timelineView.reset();
        this.timelineView.setVideoPath(this.videoModel.getPath());
        this.timelineView.setOnProgressChangeListener((fromDragMarker, leftProgress) -> this.onSeekProgress(fromDragMarker, leftProgress));
        // A non-positive length means the timeline could not read the file, so the user gets a
        // toast and the fragment is popped.
        if (this.timelineView.getVideoLength() <= 0L) {
            ToastHelper.makeText(this.getContext(), this.getString(R.string.not_support_this_file),
                    ToastHelper.DURATION, 3).show();
            this.getFragmentManager().popBackStack();
        }
    }

    /**
     * A drag pauses playback, updates the controller to paused and seeks to the reported position.
     * It also sets seeking so play restarts from the left marker.
     */
    private void onSeekProgress(boolean fromDragMarker, long leftProgress) {
        this.seeking = true;
        if (this.videoView.isPlaying()) {
            this.videoView.pause();
            this.controllerView.showPausedState();
        }
        this.videoView.seekTo((int) leftProgress);
    }

    private static boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    /**
     * Stops a running FFmpeg process, deletes any partial output at outputPath and closes the
     * progress dialog.
     */
    private void cancelConversion() {
        if (this.ffmpeg.isFFmpegCommandRunning()) {
            this.ffmpeg.killRunningProcesses();
        }
        if (new File(this.outputPath).exists()) {
            new File(this.outputPath).delete();
        }
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onPauseClicked() {
    }

    /**
     * The null checks let this run from onPause or saveAudio before initViews has created the
     * views.
     */
    public void pauseMedia() {
        if (this.videoView == null || this.controllerView == null) {
            return;
        }
        this.videoView.pause();
        this.controllerView.showPausedState();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.pauseMedia();
        // Removes pending stop-check runnables so the poll does not keep running while the
        // fragment is paused.
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * FFmpeg runs asynchronously and reports through the handler below. If a command is already
     * running, execute throws, and the exception is only printed.
     */
    private void runFfmpeg(String[] ffmpegArgs, final String outputPath, final String fileName) {
        Log.e("xxx", "cccccccccccccc");
        try {
            this.ffmpeg.execute(ffmpegArgs, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String message) {
                    Logger.log("xxx", "FAILED with output: " + message);
                    ToastHelper.makeText(VideoToMp3Fragment.this.getContext(), VideoToMp3Fragment.this.getString(R.string.can_not_convert),
                            ToastHelper.DURATION, 3).show();
                    if (VideoToMp3Fragment.this.progressDialog == null) {
                        return;
                    }
                    VideoToMp3Fragment.this.progressDialog.dismiss();
                }

                @Override
                public void onSuccess(String message) {
                    Logger.log("xxx", "Success " + message);
                    Logger.log("xxx", "Success " + MediaUtils.parseBitrate(message));
                    // parseBitrate yields text such as "bitrate= 128.0kbits/s", and empty output
                    // falls back to that text. Splitting on a space gives "128.0kbits/s", and
                    // splitting that on "." gives "128", which is stored.
                    message = MediaUtils.parseBitrate(message);
                    if (message.equals("")) {
                        message = "bitrate= 128.0kbits/s";
                    }
                    String bitrate = message.split(" ")[1];
                    bitrate = bitrate.split("\\.")[0];
                    // Scanning makes the new file visible to the media store. The database row
                    // stores name, path, duration, size in bytes as text, the fixed values 1 and
                    // "", and the bitrate.
                    MediaScanner.scanFile(VideoToMp3Fragment.this.getContext(), outputPath);
                    MediaDatabaseHelper.getInstance(VideoToMp3Fragment.this.getContext())
                            .insertMedia(fileName, outputPath, MediaUtils.getDuration(outputPath),
                                    String.valueOf(new File(outputPath).length()), 1, "", bitrate);
                    ToastHelper.makeText(VideoToMp3Fragment.this.getContext(), VideoToMp3Fragment.this.getString(R.string.save_audio_success),
                            ToastHelper.DURATION, 1).show();
                    // Restores the soft-input mode, completes and dismisses the dialog, opens
                    // MainTabsFragment with open_fragment=1 and clears the activity's editing
                    // flag.
                    VideoToMp3Fragment.this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    VideoToMp3Fragment.this.progressDialog.setProgress(100);
                    VideoToMp3Fragment.this.progressDialog.dismiss();
                    Bundle bundle = new Bundle();
                    bundle.putInt("open_fragment", 1);
                    MainTabsFragment fragment = new MainTabsFragment();
                    fragment.setArguments(bundle);
                    VideoToMp3Fragment.this.addFragment(fragment);
                    ((MainActivity) getActivity()).setEditing(false);
                }

                @Override
                public void onProgress(String message) {
                    Logger.log("xxx", message);

                    try {
                        // Converts the parsed position into a percentage of clipLength; for
                        // example, position 5 with clipLength 20 gives 0.25, so 25 is shown. A
                        // parse failure is caught, so a malformed line only skips that update.
                        int currentDuration = (int) MediaUtils.parseProgress(message, VideoToMp3Fragment.this.clipLength);
                        float percents = (float) currentDuration / (float) VideoToMp3Fragment.this.clipLength;
                        if (progressDialog != null) {
                            progressDialog.setProgress((int) (percents * 100));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * The bitrate row opens the bitrate menu and the format row opens the format menu.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.view_bitrate) {
            this.showBitrateMenu(true, true);
        } else if (i == R.id.view_format) {
            this.showFormatMenu();
        }
    }

    /**
     * i indexes the three-entry M4A arrays, so it must be 0 to 2.
     */
    private void onAacBitrateSelected(int i, PopupMenu popupMenu) {
        this.aacBitrate = this.bitrateValues[i];
        this.bitrateText.setText(this.bitrateLabels[i]);
        popupMenu.dismiss();
    }

    /**
     * i indexes the five-entry arrays, so it must be 0 to 4. It also clears useM4aCodec.
     */
    private void onBitrateSelected(int i, PopupMenu popupMenu) {
        this.useM4aCodec = false;
        this.selectedBitrate = this.bitrateValues128[i];
        this.bitrateText.setText(this.bitrateLabels128[i]);
        popupMenu.dismiss();
    }

    /**
     * i indexes extensionOptions and formatLabels (0 to 4); only index 2 turns on M4A mode.
     */
    private void onFormatSelected(int i, PopupMenu popupMenu) {
        // Choosing any listed format leaves copy mode.
        this.useM4aCodec = (i == OPTION_M4A);

        this.outputExtension = this.extensionOptions[i];
        this.useCopyCodec = false;
        this.formatText.setText(this.formatLabels[i]);
        popupMenu.dismiss();
    }

    /**
     * Gray marks the bitrate as not applicable in copy mode; otherwise the normal color comes from
     * resources.
     */
    private void setAacTextColor(boolean disable) {
        if (disable) {
            this.bitrateText.setTextColor(Color.GRAY);
        } else {
            this.bitrateText.setTextColor(this.getResources().getColor(com.hq.adsdk.maindafa.R.dimen.abc_progress_bar_height_material));
        }
    }

    /**
     * The copy entry's title is set at runtime so it carries the localized "fast" word.
     */
    private void showFormatMenu() {
        final PopupMenu popupMenu = new PopupMenu(this.getContext(), this.formatView);
        popupMenu.inflate(com.hq.adsdk.maindafa.R.string.abc_font_family_caption_material);
        popupMenu.getMenu().findItem(R.id.item_aac_copy).setTitle("AAC (" + this.getString(R.string.fast) + ")");
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> this.onFormatMenuItemClick(popupMenu, item));
    }

    /**
     * Each encoded format calls onFormatSelected before showBitrateMenu, because showBitrateMenu
     * returns early in copy mode and picks its menu from outputExtension. The call resets the
     * bitrate to the first entry without showing the menu; M4A passes aac=true, which sets
     * aacBitrate to 128k.
     */
    private boolean onFormatMenuItemClick(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_mp3: {
                this.onFormatSelected(0, popupMenu);
                this.showBitrateMenu(false, false);
                this.setAacTextColor(false);
                break;
            }
            case R.id.item_wav: {
                this.onFormatSelected(1, popupMenu);
                this.showBitrateMenu(false, false);
                this.setAacTextColor(false);
                break;
            }
            case R.id.item_m4a: {
                this.onFormatSelected(2, popupMenu);
                this.showBitrateMenu(false, true);
                this.setAacTextColor(false);
                break;
            }
            case R.id.item_aac: {
                this.onFormatSelected(3, popupMenu);
                this.showBitrateMenu(false, false);
                this.setAacTextColor(false);
                break;
            }
            // Copy mode keeps the previous outputExtension; it still wins because useM4aCodec is
            // cleared here and startConversion forces ".aac" in copy mode.
            case R.id.item_aac_copy: {
                this.useCopyCodec = true;
                this.useM4aCodec = false;
                this.formatText.setText("AAC (" + this.getString(R.string.fast) + ")");
                this.setAacTextColor(true);
                break;
            }
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Does nothing in copy mode. Otherwise it picks the M4A menu when outputExtension is ".m4a"
     * and the five-entry menu in every other case, setting useM4aCodec to match.
     */
    private void showBitrateMenu(boolean show, boolean aac) {
        if (this.useCopyCodec) {
            return;
        }
        final PopupMenu popupMenu = new PopupMenu(this.getContext(), this.bitrateView);
        if (this.outputExtension == null) {
            this.useM4aCodec = false;
            popupMenu.inflate(com.hq.adsdk.maindafa.R.string.abc_action_menu_overflow_description);
        } else if (this.outputExtension.equals(this.extensionOptions[OPTION_M4A])) {
            this.useM4aCodec = true;
            popupMenu.inflate(com.hq.adsdk.maindafa.R.string.abc_action_mode_done);
        } else {
            this.useM4aCodec = false;
            popupMenu.inflate(com.hq.adsdk.maindafa.R.string.abc_action_menu_overflow_description);
        }
        // When opened from the bitrate row, onBitrateSelected(0) runs before the menu appears: it
        // sets selectedBitrate to 128k and clears useM4aCodec.
        if (show) {
            this.onBitrateSelected(0, popupMenu);
            popupMenu.show();
        } else if (aac) {
            this.onAacBitrateSelected(0, popupMenu);
        } else {
            this.onBitrateSelected(0, popupMenu);
        }
        popupMenu.setOnMenuItemClickListener(item -> this.onBitrateMenuItemClick(popupMenu, item));
    }

    /**
     * With useM4aCodec set, 128/192/256 map to indices 0/1/2 of the M4A arrays. Otherwise the five
     * items map to 0 to 4; for example, item_192 gives index 2, "192k".
     */
    private boolean onBitrateMenuItemClick(PopupMenu popupMenu, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_128: {
                if (this.useM4aCodec) {
                    this.onAacBitrateSelected(0, popupMenu);
                    break;
                }
                this.onBitrateSelected(0, popupMenu);
                break;
            }
            case R.id.item_160: {
                this.onBitrateSelected(1, popupMenu);
                break;
            }
            case R.id.item_192: {
                if (this.useM4aCodec) {
                    this.onAacBitrateSelected(1, popupMenu);
                    break;
                }
                this.onBitrateSelected(2, popupMenu);
                break;
            }
            case R.id.item_256: {
                if (this.useM4aCodec) {
                    this.onAacBitrateSelected(2, popupMenu);
                    break;
                }
                this.onBitrateSelected(3, popupMenu);
                break;
            }
            case R.id.item_320: {
                this.onBitrateSelected(4, popupMenu);
                break;
            }
        }
        popupMenu.dismiss();
        return false;
    }

    /**
     * Clears seeking so the next play resumes where playback stands.
     */
    @Override
    public void onPlaybackReset() {
        this.seeking = false;
    }

    @Override
    public void onPlayClicked() {
        if (this.videoView != null && this.controllerView != null) {
            // leftProgress*100*duration/100 equals leftProgress*duration in ms; for example, 0.25
            // of 8000 seeks to 2000 before starting.
            if (this.seeking) {
                Logger.log(" xxx              " + (int) (this.timelineView.getLeftProgress() * 100.0f * this.videoView.getDuration() / 100.0f));
                this.videoView.seekTo((int) (this.timelineView.getLeftProgress() * 100.0f * this.videoView.getDuration() / 100.0f));
                this.videoView.start();
                this.controllerView.showPlayingState();
                this.seeking = false;
            } else {
                Logger.log(" xxx endddd");
                this.videoView.start();
                this.controllerView.showPlayingState();
            }
        }
        // The stop check is started after both branches, so playback stops at the right marker.
        this.scheduleStopCheck();
    }

    // Polls playback and pauses once the position passes the right trim marker.
    private void scheduleStopCheck() {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Clearing earlier callbacks keeps a single poll loop, even when play is pressed again.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // The right marker in ms is rightProgress*duration; with 0.5 and 8000, playback
                // pauses once the position reaches 4000. Because the poll runs every 500 ms, it
                // can pass the marker by up to about that much. Setting seeking makes the next
                // play restart at the left marker.
                if (VideoToMp3Fragment.this.videoView.getCurrentPosition() >= VideoToMp3Fragment.this.timelineView.getRightProgress() * 100.0f * VideoToMp3Fragment.this.videoView.getDuration() / 100.0f) {
                    VideoToMp3Fragment.this.seeking = true;
                    VideoToMp3Fragment.this.pauseMedia();
                    VideoToMp3Fragment.this.handler.removeCallbacksAndMessages(null);
                } else {
                    VideoToMp3Fragment.this.handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * newName becomes the output file name. The dialog is shown first, so its cancel button is
     * available while FFmpeg runs.
     */
    @Override
    public void onRename(String newName, String oldName) {
        this.showProgressDialog();
        this.startConversion(newName);
    }

    /**
     * The folder comes from the "local_save_file" preference, or else BsVideoEditor on external
     * storage, and is created if missing. The name is appended directly, so the folder string must
     * end with a separator.
     */
    private void startConversion(String fileName) {
        this.outputPath = AppPreferences.getInstance().getWithDefault("local_save_file", String.class, "");
        if (TextUtils.isEmpty(outputPath)) {
            this.outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
        }
        if (!new File(this.outputPath).exists()) {
            new File(this.outputPath).mkdirs();
        }
        // Precedence is M4A, then copy, then encoded output; only the encoded branch defaults
        // outputExtension and selectedBitrate.
        if (this.useM4aCodec) {
            this.outputExtension = ".m4a";
            if (this.aacBitrate == null) {
                this.aacBitrate = "128k";
            }
            // The M4A arguments below pass selectedBitrate: it carries the M4A choice.
            this.selectedBitrate = this.aacBitrate;
        } else if (this.useCopyCodec) {
            this.outputExtension = ".aac";
        } else {
            if (this.outputExtension == null) {
                this.outputExtension = ".mp3";
            }
            if (this.selectedBitrate == null) {
                this.selectedBitrate = "128k";
            }
        }
        // For example, ".../BsVideoEditor/" + "AC_name" + ".mp3" becomes the full output path.
        this.outputPath = this.outputPath + fileName + this.outputExtension;
        // Start and duration are recomputed from the current markers with the same rounding as
        // saveAudio; a zero duration runs no command.
        final int startAt = Math.round(this.timelineView.getLeftProgress() * (float) this.timelineView.getVideoLength() / 1000.0f);
        int duration = Math.round(this.timelineView.getRightProgress() * (float) this.timelineView.getVideoLength() / 1000.0f) - startAt;
        if (duration != 0) {
            // Branches are tested in order, and && binds tighter than ||. contains matches a
            // substring anywhere in the path, so a folder or name containing ".mp4" or ".flv" also
            // matches. Every branch sets the title metadata to the file name and artist and album
            // to "<unknown>".
            if (this.useCopyCodec) {
                this.ffmpegArgs = new String[]{"-i", this.videoModel.getPath(), "-ss", "" + startAt, "-t", String.valueOf(duration), "-acodec", "copy", "-metadata", "title=" + fileName, "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", this.outputPath};
            } else if (this.videoModel.getPath().contains(MP4_EXTENSION) && this.outputPath.contains(MP4_EXTENSION) || this.videoModel.getPath().contains(".flv") && this.outputPath.contains(".aac")) {
                this.ffmpegArgs = new String[]{"-i", this.videoModel.getPath(), "-ss", "" + startAt, "-t", String.valueOf(duration), "-b:a", this.selectedBitrate, "-metadata", "title=" + fileName, "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", this.outputPath};
            } else if (this.videoModel.getPath().contains(".avi") && this.outputPath.contains(".m4a") || this.outputPath.contains(".m4a") && this.videoModel.getPath().contains(".flv")) {
                this.ffmpegArgs = new String[]{"-i", this.videoModel.getPath(), "-ss", "" + startAt, "-t", String.valueOf(duration), "-map", "0:a", "-ar", "44100", "-b:a", this.selectedBitrate, "-metadata", "title=" + fileName, "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", this.outputPath};
            } else if (!this.videoModel.getPath().contains(".flv") && !this.outputPath.contains(".m4a") && !this.videoModel.getPath().contains(".avi")) {
                this.ffmpegArgs = new String[]{"-i", this.videoModel.getPath(), "-ss", "" + startAt, "-t", String.valueOf(duration), "-c:v", "libx264-params", "-b:v", "2600k", "-minrate", "1M", "-maxrate", "1M", "-bufsize", "2600k", "-ar", "44100", "-b:a", this.selectedBitrate, "-metadata", "title=" + fileName, "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", this.outputPath};
            } else {
                // Reached by any case the earlier tests miss, for example .mp4 input with .m4a
                // output; it uses the same audio-only arguments as the .avi/.flv M4A branch.
                this.ffmpegArgs = new String[]{"-i", this.videoModel.getPath(), "-ss", "" + startAt, "-t", String.valueOf(duration), "-map", "0:a", "-ar", "44100", "-b:a", this.selectedBitrate, "-metadata", "title=" + fileName, "-metadata", "artist=<unknown>", "-metadata", "album=<unknown>", this.outputPath};
            }
            this.runFfmpeg(this.ffmpegArgs, this.outputPath, fileName);
        }
    }

    /**
     * The dialog may not exist yet, hence the null check.
     */
    @Override
    public void onCancel() {
        if (this.saveTask == null) {
            return;
        }
        this.saveTask.dismiss();
    }

    @Override
    public void onNameEmpty() {
        ToastHelper.makeText(this.getContext(), this.getString(R.string.name_file_can_not_empty),
                ToastHelper.DURATION, 3).show();
    }

    /**
     * Shows the toast for a name containing a character that is not allowed.
     */
    @Override
    public void onFinish() {
        ToastHelper.makeText(this.getContext(), this.getString(R.string.name_file_can_not_contain_character),
                ToastHelper.DURATION, 3).show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.videotomp3;
    }
}
