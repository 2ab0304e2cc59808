/*
 * Runs a single-video editing screen with three tabs: trimming (tab 0), GIF conversion (tab 1) and
 * mixing in a chosen music track (tab 2). Trim and GIF preview uses MyVideoView_Old driven by a
 * VideoTimelineView's left and right handles. The music tab uses a BetterVideoPlayer whose
 * callbacks keep a separate MediaPlayer for the music in step with the video. Saving builds an
 * FFmpeg command from the current tab and the fields set by the dialogs, shows a progress dialog,
 * then records the output in MediaDatabaseHelper and opens MainTabsFragment. Broadcasts named
 * "choose_music" and "action_pause_video" reach a receiver that is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dallavan.videoeditorv2.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.adapter.CutterPagerAdapter;
import com.dallavan.videoeditorv2.custom.CustomViewPager;
import com.dallavan.videoeditorv2.custom.adapter.ResolutionAdapter;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.dialog.SaveFileDialog;
import com.dallavan.videoeditorv2.menu.MenuFactory;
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
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Fields are shared between the two preview paths and the save path, so currentTab decides which
 * of them a save or progress update reads.
 */
public class TrimVideoFragment extends BaseFragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        RenameListener,
        VideoControllerView.ControllerListener, NiceVideoPlayer.a_2,
        com.xiao.nicevideoplayer.k.a_2 {

    /**
     * Default for actionType when the arguments have not been read yet; readArguments then
     * overwrites it.
     */
    private static final int ACTION_PAUSE_VIDEO = 0;
    private static final int ACTION_CHOOSE_MUSIC = 1;
    /**
     * Passed to setOffscreenPageLimit, so with three tabs every page stays instantiated.
     */
    private static final int RESOLUTION_PARTS = 2;
    /**
     * Used as the max of both volume seek bars and as the progress value written just before the
     * save dialog closes.
     */
    private static final int PROGRESS_MAX = 100;
    private String[] resolutionItems;
    private ImageView fastRadio;
    private ImageView slowRadio;
    private Spinner resolutionSpinner;
    private TextView fastLabel;
    private TextView resolutionPreviewText;
    private ImageView dropdownIcon;
    private EditText fileNameEdit;
    private AlertDialog saveOptionsDialog;
    private AlertDialog.Builder dialogBuilder;
    private ResolutionAdapter resolutionAdapter;
    private boolean unusedFlag = false;

    /**
     * Original size as a "WxH" string from the arguments, for example "1280x720"; it is parsed on
     * 'x' and stored unchanged in the database for copy-only trims and music saves.
     */
    private String videoResolution;
    /**
     * FFmpeg scale argument in "W:H" form, set when a spinner item is picked; null means
     * startFileSave builds it from videoWidth and videoHeight.
     */
    private String resolutionText;

    private VideoModel videoModel;
    private Uri videoUri;
    // views
    private VideoTimelineView timelineView;
    private MediaPlayer musicPlayer;
    private ProgressDialog saveProgressDialog;
    private ProgressDialog encodingDialog;
    private View addMusicRowView;
    private View musicRowView;
    private View trimRowView;
    private View unusedView;
    private View unusedExtraView;
    private TextView musicPercentText;
    private TextView videoPercentText;
    private SeekBar volumeSeekBar;
    private SeekBar musicSeekBar;
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpegRunner;
    private TextView unusedLabel;
    private TextView trimLabel;
    private SaveFileDialog videoSaveDialog;
    // flag
    private boolean seekToStartFlag = false;
    /**
     * Set by cancelEncoding so later onProgress and onSuccess callbacks of the running save stop
     * their work.
     */
    private boolean cancelled = false;
    private int actionType = ACTION_PAUSE_VIDEO;
    private String videoScope = null;
    // format
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    /**
     * Folder from preferences at first, then the full output path once startFileSave appends the
     * name and extension; cancelEncoding deletes the file at this path.
     */
    private String savePath = null;
    private boolean unusedBool = false;
    /**
     * When true, the next play press jumps to the left timeline handle before starting; set by
     * timeline moves and by reaching the right handle.
     */
    private boolean seekToTrimStartFlag = false;
    private VideoControllerView videoControllerView;
    /**
     * Start with the original size parsed from videoResolution, but the resolution spinner
     * overwrites both, and readResolution restores them each time the save dialog opens.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Handles the two actions added in registerProgressReceiver; intents with no action are
     * ignored.
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "choose_music":
                    // Stops the keyboard from resizing the layout while the music is being
                    // processed.
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                    // A new indeterminate spinner dialog for each chosen track; runFfmpegCommand
                    // shows it in onStart and dismisses it on success or failure.
                    encodingDialog = new ProgressDialog(getContext());
                    encodingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    encodingDialog.setTitle(R.string.progress_dialog_saving);
                    encodingDialog.setIndeterminate(true);
                    encodingDialog.setCancelable(false);
                    musicPath = intent.getStringExtra("path_music");
                    // The probe of the chosen sound is built here from its path; a command carried
                    // by the broadcast is not run.
                    runFfmpegCommand(new String[]{"-i", musicPath, "-f", "null", "-"});

                    break;
                // Sent by this fragment's own tab listener when a tab is left, so leaving any tab
                // pauses the trim preview.
                case "action_pause_video":
                    pausePlayback();
                    break;
            }
        }
    };
    private Handler handler;
    private MyVideoView_Old trimVideoView;
    private NiceVideoPlayer niceVideoPlayer;
    private BetterVideoPlayer videoPlayer;
    private int currentTab = 0;
    /**
     * True selects the stream-copy trim command; false selects the re-encoding command with a
     * scale filter.
     */
    private boolean keepOriginalResolution = true;
    /**
     * Whole-second length of the trim, computed in startFileSave and later used as the divisor for
     * save progress.
     */
    int trimDuration = 0;
    /**
     * selected resolution
     */
    private int selectedResolutionIndex = 1;
    private String musicPath = null;
    /**
     * Set from volumeSeekBar and applied to the BetterVideoPlayer and to the first input's audio
     * in the mix command; videoVolume below is set from musicSeekBar and applied to the music
     * MediaPlayer and the second input.
     */
    private float musicVolume = 1.0f;
    private float videoVolume = 1.0f;
    private MediaDatabaseHelper videoDatabase;

    /**
     * The bundle is used as the arguments as is; readArguments expects the keys "actrion",
     * "video_model", "video_resolution" (in "WxH" form) and "video_scope".
     */
    public static TrimVideoFragment newInstance(Bundle bundle) {
        Bundle args = bundle;
        TrimVideoFragment fragment = new TrimVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(v -> onBackClicked(v));
    }

    private void onBackClicked(View v) {
        getFragmentManager().popBackStack();
    }

    /**
     * Pauses the trim preview and opens a name dialog with a "VA_" default; the chosen name comes
     * back through onRename, which starts the save for the current tab.
     */
    public void showMusicSaveDialog() {
        pausePlayback();
        String defaultFilename = "VA_" + timestampFormat.format(System.currentTimeMillis());
        videoSaveDialog = new SaveFileDialog(
                getContext(), this, defaultFilename, getString(R.string.save));
        videoSaveDialog.createDialog();
    }

    /**
     * Uses a hidden, non-swipeable pager only to feed three tabs to the TabLayout; selecting a tab
     * swaps which rows, timeline and toolbar menu are visible instead of showing a page.
     */
    public void setupTabs() {
        FragmentManager fm = getChildFragmentManager();
        CutterPagerAdapter adapter = new CutterPagerAdapter(fm);
        CustomViewPager viewPager = findView(R.id.viewPager);
        // The pager stays out of view: it is GONE here and set to INVISIBLE on every tab
        // selection.
        viewPager.setVisibility(View.GONE);
        viewPager.setAdapter(adapter);
        viewPager.setPagingEnabled(false);
        TabLayout tab = findView(R.id.tabLayout);
        tab.setupWithViewPager(viewPager);
        tab.getTabAt(0).setIcon(R.drawable.ic_cut);
        tab.getTabAt(1).setIcon(R.drawable.ic_gift);
        tab.getTabAt(2).setIcon(R.drawable.ic_msic);
        // Keeps the pages around the current one alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(RESOLUTION_PARTS);
        // Each selection sets currentTab, which onConfirmSave, startFileSave and the FFmpeg
        // callbacks read to choose their branch.
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab t) {
                Fragment frag = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, t.getPosition());
                // Music tab: hides the timeline and trim row, shows the music rows and installs a
                // toolbar menu whose save item opens the music save dialog.
                if (t.getPosition() == 2) {
                    currentTab = t.getPosition();
                    viewPager.setVisibility(View.INVISIBLE);
                    timelineView.setVisibility(View.GONE);
                    addMusicRowView.setVisibility(View.VISIBLE);
                    trimRowView.setVisibility(View.GONE);
                    musicRowView.setVisibility(View.VISIBLE);
                    trimLabel.setVisibility(View.GONE);
                    // The menu is cleared before inflating so repeated selections of the music tab
                    // do not stack items.
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.add_music));
                    getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_capital_on);
                    // The save item lookup assumes the inflated menu contains R.id.item_save;
                    // findItem returns null otherwise.
                    getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveMenuClicked(item));
                } else {
                    if (t.getPosition() == 0) {
                        currentTab = t.getPosition();
                        trimLabel.setText(getString(R.string.trim_video));
                    } else {
                        Logger.log("xxx index GIF" + t.getPosition());
                        currentTab = t.getPosition();
                        trimLabel.setText(getString(R.string.convert_to_gif));
                    }
                    trimLabel.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.INVISIBLE);
                    timelineView.setVisibility(View.VISIBLE);
                    addMusicRowView.setVisibility(View.GONE);
                    trimRowView.setVisibility(View.VISIBLE);
                    musicRowView.setVisibility(View.GONE);
                    getToolbar().getMenu().clear();
                    getToolbar().setTitle(getString(R.string.video_editor));
                    // Leaving the music tab for trim or GIF pauses the BetterVideoPlayer, whose
                    // onPaused callback then pauses the music.
                    if (videoPlayer != null && videoPlayer.isPlaying()) {
                        videoPlayer.pause();
                    }
                }
            }

            // Only saves when a music path has been chosen; returns false after opening the dialog
            // and true when it only shows the no-music toast.
            private boolean onSaveMenuClicked(MenuItem item) {
                if (videoPlayer != null && musicPath != null) {
                    videoPlayer.pause();
                    showMusicSaveDialog();
                } else {
                    ToastHelper.makeText(getContext(), getString(R.string.you_not_add_music), ToastHelper.DURATION, 2).show();
                    return true;
                }
                return false;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab t) {
                // Goes through the broadcast receiver rather than calling pausePlayback directly,
                // so any registered receiver of this action also pauses.
                getContext().sendBroadcast(new Intent("action_pause_video"));
            }

            @Override
            public void onTabReselected(TabLayout.Tab t) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy; the two must stay paired or the context
        // keeps a reference to this fragment.
        registerProgressReceiver();
    }

    @Override
    public void initViews() {
        // readArguments must run first because it binds timelineView, trimVideoView and the other
        // views that the later init steps use.
        readArguments();
        setupVideoPlayer();
        initTrimVideoView();
        initTimeline();
        setupTabs();

    }

    /**
     * Prepares the music-tab player from the video file path; the callbacks below start, pause,
     * seek and stop the music MediaPlayer whenever the video does, and each one returns early
     * while no music has been chosen.
     */
    private void setupVideoPlayer() {
        this.videoUri = Uri.fromFile(new File(videoModel.getPath()));
        videoPlayer = findView(R.id.bvp);
        // Listen for callbacks from the BetterVideoPlayer
        videoPlayer.setAutoPlay(false);
        videoPlayer.setSource(videoUri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        videoPlayer.setCallback(new com.halilibo.bettervideoplayer.BetterVideoCallback() {
            @Override
            public void onStopped(BetterVideoPlayer player) {
                Logger.log(" Stop video ");
                if (musicPlayer == null) {
                    return;
                }
                musicPlayer.stop();

            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                // The video gets musicVolume and the music gets videoVolume, matching how
                // onProgressChanged assigns the two seek bars.
                player.setVolume(musicVolume, musicVolume);
                Logger.log("Started");
                if (musicPlayer == null) {
                    return;
                }
                try {
                    musicPlayer.start();
                    musicPlayer.setVolume(videoVolume, videoVolume);
                    // After a completion or a new track choice, music starts from 0 to line up
                    // with the restarted video; the flag is cleared either way.
                    if (seekToStartFlag) {
                        musicPlayer.seekTo(0);
                    }
                    seekToStartFlag = false;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger.log("Paused");
                if (musicPlayer == null) {
                    return;
                }
                try {
                    musicPlayer.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger.log("Preparing");
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                Logger.log("Prepared");
                try {
                    if (musicPlayer == null) {
                        return;
                    }
                    // Synchronous prepare of the music player; its prepared listener is this
                    // fragment, whose onPrepared(MediaPlayer) then starts the video.
                    musicPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onBuffering(int percent) {
                Logger.log("Buffering " + percent);
            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                Logger.log("Errorxxx " + e.getMessage());
                // Any playback error shows an unsupported-file toast and leaves the screen by
                // popping the back stack.
                ToastHelper.makeText(getContext(), getString(R.string.not_support_this_file), ToastHelper.DURATION, 3).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // Marks the next start as a restart so onStarted rewinds the music to 0.
                seekToStartFlag = true;
                if (musicPlayer == null) {
                    return;
                }
                try {
                    musicPlayer.pause();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean controlsShown) {

            }

            @Override
            public void onSeek(int position, BetterVideoPlayer player) {
                if (musicPlayer == null) {
                    return;
                }
                Logger.log("xxx position " + position);
                // Music follows a seek only up to one second before its end; for example with a
                // 60000 ms track, seeking to 59500 fails 59500 < 59000 and pauses the music
                // instead.
                if (position < musicPlayer.getDuration() - 1000) {
                    Logger.log("xxx seek " + position);
                    musicPlayer.seekTo(position);
                    if (player.isPlaying()) {
                        musicPlayer.start();
                    }
                } else {
                    if (musicPlayer.isPlaying()) {
                        musicPlayer.pause();
                    }
                }
            }
        });
        // Progress ticks stop the music once the video passes the music's length.
        videoPlayer.setProgressCallback((p, td) -> onPlaybackProgress(p, td));
    }

    /**
     * Pauses the music once video position p reaches the music duration, for example p = 30000
     * with a 30000 ms track; td is not read.
     */
    private void onPlaybackProgress(int p, int td) {
        {
            if (musicPlayer == null) {
                return;
            }
            if (p >= musicPlayer.getDuration() && musicPlayer.isPlaying()) {
                musicPlayer.pause();
            }
        }
    }

    private void registerProgressReceiver() {
        IntentFilter progressFilter = new IntentFilter();
        progressFilter.addAction("action_pause_video");
        progressFilter.addAction("choose_music");
        getContext().registerReceiver(progressReceiver, progressFilter);
    }

    /**
     * Polls every 500 ms until the trim preview reaches the right timeline handle, then pauses and
     * arms a jump back to the left handle for the next play.
     */
    private void scheduleStopCheck() {
        if (handler == null) {
            handler = new Handler();
        }
        // Clears any earlier poll so repeated play presses keep only one loop running.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.log(" posssss     " + trimVideoView.getCurrentPosition() + "___" + (timelineView.getRightProgress() * 100 * trimVideoView.getDuration() / 100));
                // The right edge is rightProgress times the duration, since the factors 100 and
                // /100 cancel; for example 0.5 × 60000 = 30000, so playback stops at or after
                // 30000.
                if (trimVideoView.getCurrentPosition() >= timelineView.getRightProgress() * 100 * trimVideoView.getDuration() / 100) {
                    Logger.log("paissssssssssssssss  ");
                    seekToTrimStartFlag = true;
                    pausePlayback();
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // Re-posts the same Runnable, which keeps the loop going until the condition
                    // holds or onPause removes it.
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * Reads the arguments, parses the original size and binds the trim views, the music rows and
     * their listeners.
     */
    private void readArguments() {
        // Restored to ADJUST_RESIZE in onDestroy and after a successful save.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        videoDatabase = MediaDatabaseHelper.getInstance(getContext());
        actionType = getArguments().getInt("actrion");
        videoModel = getArguments().getParcelable("video_model");
        videoResolution = getArguments().getString("video_resolution");
        videoScope = getArguments().getString("video_scope");
        // A "1280x720" value yields width 1280 and height 720; a string without 'x' or with
        // non-numeric parts throws here.
        String[] arr = videoResolution.split("x");
        videoWidth = Integer.parseInt(arr[0]);
        videoHeight = Integer.parseInt(arr[1]);
        Logger.log("xxx " + videoResolution + "___" + videoScope);
        // Without a model the fragment pops itself and returns before any view is bound.
        if (videoModel == null) {
            getFragmentManager().popBackStack();
            return;
        }


        ffmpegRunner = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(getContext());
        trimLabel = (TextView) findView(R.id.tv_trim);
        trimLabel.setOnClickListener(v -> onTrimClicked(v));
        timelineView = (VideoTimelineView) findView(R.id.video_timeline);
        trimVideoView = (MyVideoView_Old) findView(R.id.video_view);
        // The same foreground view is both the dependent view of the video view and the
        // controller, whose listener is this fragment.
        trimVideoView.setDependentView(findView(R.id.foreground_video));
        videoControllerView = findView(R.id.foreground_video);
        videoControllerView.setListener(this);
        videoControllerView.setViewVideoView(trimVideoView);

        // The action argument only decides the starting label: 0 shows the trim text, any other
        // value the GIF text.
        if (actionType == 0) {
            trimLabel.setText(getString(R.string.trim_video));
        } else {
            trimLabel.setText(getString(R.string.convert_to_gif));
        }

        addMusicRowView = findView(R.id.view);
        musicRowView = findView(R.id.view_add_music1);
        trimRowView = findView(R.id.view_trim1);
        musicPercentText = findView(R.id.tv_music_pecent);
        videoPercentText = findView(R.id.tv_video_pecent);
        volumeSeekBar = findView(R.id.seekbar_volume);
        musicSeekBar = findView(R.id.seekbar_music);
        // Both bars start at full scale, matching the 1.0 defaults of musicVolume and videoVolume.
        musicSeekBar.setMax(PROGRESS_MAX);
        volumeSeekBar.setMax(PROGRESS_MAX);
        volumeSeekBar.setProgress(PROGRESS_MAX);
        musicSeekBar.setProgress(PROGRESS_MAX);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        musicSeekBar.setOnSeekBarChangeListener(this);
        // All three rows send clicks to onClick, which acts only on view_choose_music.
        findView(R.id.view2).setOnClickListener(this);
        findView(R.id.view3).setOnClickListener(this);
        findView(R.id.view_choose_music).setOnClickListener(this);
    }

    private void onTrimClicked(View v) {
        onConfirmSave();
    }

    /**
     * Validates the trim length for tabs 0 and 1, opens the dialog for the current tab and pauses
     * the preview; a failed check returns before pausing, and the result is always true.
     */
    private boolean onConfirmSave() {
        if (currentTab == 1 || currentTab == 0) {
            // Handle fractions times the timeline length, divided by 1000 and rounded, give whole
            // seconds; for example 0.25 and 0.8 of 40000 give l = 10, r = 32 and a length of 22.
            int l = Math.round((timelineView.getLeftProgress() * timelineView.getVideoLength()) / 1000);
            int r = Math.round((timelineView.getRightProgress() * timelineView.getVideoLength()) / 1000);
            int trimduration = r - l;
            if (currentTab == 0) {
                if (trimduration < 1) {
                    ToastHelper.makeText(getContext(), getString(R.string.time_fail), ToastHelper.DURATION, 2).show();
                    return true;
                }
            } else {
                // GIFs must be 1 to 20 seconds, so the 22-second example above is rejected here
                // while tab 0 would accept it.
                if (trimduration < 1 || trimduration > 20) {
                    ToastHelper.makeText(getContext(), getString(R.string.not_convert_to_gif), ToastHelper.DURATION, 2).show();
                    return true;
                }
            }
        }

        // Tab 0 opens the resolution and name dialog; tabs 1 and 2 open a name-only SaveFileDialog
        // whose result arrives in onRename.
        if (currentTab == 0) {
            showSaveOptionsDialog();
        } else if (currentTab == 1) {

            String defaultFilename = "GIF_" + timestampFormat.format(System.currentTimeMillis());
            videoSaveDialog = new SaveFileDialog(
                    getContext(), this, defaultFilename, getString(R.string.save));
            videoSaveDialog.createDialog();

        } else if (currentTab == 2) {
            String defaultFilename = "VA_" + timestampFormat.format(System.currentTimeMillis());
            videoSaveDialog = new SaveFileDialog(
                    getContext(), this, defaultFilename, getString(R.string.save));
            videoSaveDialog.createDialog();
        }
        pausePlayback();
        return true;
    }

    /**
     * Switches to re-encoding: the spinner becomes usable and the preview text turns white.
     */
    private void selectSlowConvert() {
        keepOriginalResolution = false;
        resolutionSpinner.setEnabled(true);
        slowRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        fastRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        resolutionPreviewText.setTextColor(getResources().getColor(R.color.white));
        dropdownIcon.setImageResource(com.hq.adsdk.maindafa.R.id.withText);
    }

    public boolean isKeepResolution() {
        return keepOriginalResolution;

    }

    /**
     * Switches back to stream copy: resets the spinner to its first item without animation and
     * disables it, dims the preview text and shows videoWidth by videoHeight.
     */
    private void selectFastConvert() {
        resolutionPreviewText.setTextColor(getResources().getColor(R.color.white_80pc));
        dropdownIcon.setImageResource(R.drawable.iv_drop_not_select);
        resolutionSpinner.setSelection(0,false);
        resolutionPreviewText.setText(videoWidth + "x" + videoHeight);
        fastRadio.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
        slowRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        keepOriginalResolution = true;
        resolutionSpinner.setEnabled(false);
    }

    /**
     * Resets the size fields to the original from videoResolution, undoing any spinner choice.
     */
    private void readResolution() {
        String[] arrTmp = videoResolution.split("x");
        videoWidth = Integer.parseInt(arrTmp[0]);
        videoHeight = Integer.parseInt(arrTmp[1]);
    }

    /**
     * Builds a new dialog on each open, with fast (stream copy) selected, a "VC_" default name and
     * a spinner of sizes from MenuFactory; OK validates the name and starts the save.
     */
    private void showSaveOptionsDialog() {
        //Creating a LayoutInflater object for the dialog box
        LayoutInflater li = getLayoutInflater();
        //Creating a view to get the dialog box
        View v = li.inflate(R.layout.dialog_save, null);
        View view_choose_resolution = v.findViewById(R.id.view_choose_resolution);
        //Creating a alertdialog builder
        dialogBuilder = new AlertDialog.Builder(getContext());
        //Adding the view to the alert dialog
        dialogBuilder.setView(v);
        //Creating the alert dialog
        saveOptionsDialog = dialogBuilder.create();
        // Clears the previous dialog's choice so a new save starts from the original size.
        keepOriginalResolution = true;
        resolutionText = null;
        fileNameEdit = (EditText) v.findViewById(R.id.edt_file_name);
        fileNameEdit.setText("VC_" + timestampFormat.format(System.currentTimeMillis()));
        fileNameEdit.setTextColor(Color.WHITE);
        fileNameEdit.setSelection(fileNameEdit.getText().length());
        fastRadio = (ImageView) v.findViewById(R.id.iv_fast);
        slowRadio = (ImageView) v.findViewById(R.id.iv_slow);
        resolutionSpinner = (Spinner) v.findViewById(R.id.spinner);
        fastLabel = (TextView) v.findViewById(R.id.tv_fast);
        fastLabel.setText(getContext().getString(R.string.fast) + "(" + getContext().getString(R.string.recommend) + ")");
        resolutionPreviewText = (TextView) v.findViewById(R.id.tv_preview_resolution);

        dropdownIcon = (ImageView) v.findViewById(R.id.iv_dropdown);
        // Must precede the preview text and the label lookup because an earlier spinner pick may
        // have changed the size fields.
        readResolution();

        resolutionPreviewText.setText(videoWidth + "x" + videoHeight);
        resolutionPreviewText.setTextColor(getResources().getColor(R.color.white_80pc));
        // The labels come back as one space-separated string, each item in "WxH" form, which
        // onItemSelected splits again on 'x'.
        String listResolution = MenuFactory.getResolutionLabel(videoHeight, videoWidth);
        resolutionItems = listResolution.split(" ");
        resolutionAdapter = new ResolutionAdapter(getContext(),
                R.layout.item_spinner, resolutionItems);

        resolutionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Disabled until the slow option is chosen; fast mode ignores the spinner.
        resolutionSpinner.setEnabled(false);
        resolutionSpinner.setAdapter(resolutionAdapter);
        resolutionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("xxxxxxxxxxxxxx");
                String resolution = resolutionItems[position];
                String[] arr = resolution.split("x");
                videoWidth = Integer.parseInt(arr[0]);
                videoHeight = Integer.parseInt(arr[1]);
                resolutionText = arr[0] + ":" + arr[1];
                selectedResolutionIndex = position;
                resolutionPreviewText.setText(arr[0] + "x" + arr[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        fileNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        TextView sub = v.findViewById(R.id.tv_show1);
        sub.setText(getString(R.string.stronger_video) + " " + getString(R.string.slower_convert));
        v.findViewById(R.id.view_fast_convert).setOnClickListener(b -> onFastConvertClicked(b));
        v.findViewById(R.id.view_slow_convert).setOnClickListener(b -> onSlowConvertClicked(b));
        v.findViewById(R.id.tv_cancel).setOnClickListener(b -> onCancelSave(b));
        v.findViewById(R.id.tv_ok).setOnClickListener(b -> onConfirmFileName(b));
        saveOptionsDialog.show();
    }

    private void onFastConvertClicked(View b) {
        selectFastConvert();
    }

    private void onSlowConvertClicked(View b) {
        selectSlowConvert();
    }

    private void onCancelSave(View b) {
        MediaUtils.hideKeyboard(getActivity());
        saveOptionsDialog.dismiss();
    }

    /**
     * Empty or invalid names show a toast and leave the dialog open; only a valid name starts the
     * save and dismisses it.
     */
    private void onConfirmFileName(View b) {
        String fileName = fileNameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(fileName)) {
            if (!MediaUtils.isInvalidName(fileName)) {
                startFileSave(fileName);
            } else {
                ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastHelper.DURATION, 3).show();
                return;
            }
        } else {
            ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastHelper.DURATION, 3).show();
            return;
        }
        saveOptionsDialog.dismiss();
    }

    /**
     * Both views are checked because the broadcast receiver can call this before readArguments has
     * bound them.
     */
    public void pausePlayback() {
        if (trimVideoView != null&&videoControllerView!=null) {
            trimVideoView.pause();
            videoControllerView.showPausedState();
        }
    }


    /**
     * Loads the file into the timeline and seeks the preview as the handles move; in trim mode a
     * non-positive length shows a toast and broadcasts "action_back_video_editor".
     */
    private void initTimeline() {
        timelineView.reset();
        timelineView.setVideoPath(videoModel.getPath());
        timelineView.setOnProgressChangeListener((left, progress) -> onTimelineChanged(left, progress));
        if (actionType == 0 && timelineView.getVideoLength() <= 0) {
            Logger.log("xxxxxxxxxxxxxxxaaaaaaaaaa");
            ToastHelper.makeText(getContext(), getString(R.string.not_support_this_file), ToastHelper.DURATION, 0).show();
            getContext().sendBroadcast(new Intent("action_back_video_editor"));
        }
    }

    /**
     * Any handle move pauses the preview, seeks it to progress and arms the jump to the left
     * handle for the next play.
     */
    private void onTimelineChanged(boolean left, long progress) {
        seekToTrimStartFlag = true;
        if (trimVideoView.isPlaying()) {
            trimVideoView.pause();
            videoControllerView.showPausedState();
        }
        trimVideoView.seekTo((int) progress);
    }

    /**
     * The media listener callbacks have empty bodies; preparation and errors are handled by the
     * two listeners set below.
     */
    private void initTrimVideoView() {
        trimVideoView.setVideoPath(videoModel.getPath());
        trimVideoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(long position) {
            }

            @Override
            public void onPaused() {

            }
        });
        trimVideoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
        trimVideoView.setOnErrorListener((mp, what, extra) -> onVideoError(mp, what, extra));
    }

    /**
     * The start and pause run with setHandleListener(false), and it is set back to true
     * afterwards, so the view is left paused once prepared.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        trimVideoView.setHandleListener(false);
        trimVideoView.start();
        trimVideoView.pause();
        trimVideoView.setHandleListener(true);
    }

    /**
     * Returning true reports the error as handled under the MediaPlayer.OnErrorListener contract.
     */
    private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    /**
     * Undoes what setup changed: restores the resize mode, unregisters the receiver and releases
     * both players before the superclass runs.
     */
    @Override
    public void onDestroy() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getContext().unregisterReceiver(progressReceiver);
        if (videoPlayer != null) {
            videoPlayer.stop();
            videoPlayer.reset();
            videoPlayer.release();
        }
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
        }

        super.onDestroy();
    }

    @Override
    public void onPlaybackReset() {
       seekToTrimStartFlag=false;
    }

    @Override
    public void onPlayClicked() {

        if (trimVideoView != null&&videoControllerView!=null) {
            if (seekToTrimStartFlag) {

                Logger.log(" xxx              " + (int) (timelineView.getLeftProgress() * 100 * trimVideoView.getDuration() / 100));
                // leftProgress times duration is the start point; for example 0.2 × 50000 = 10000.
                trimVideoView.seekTo((int) (timelineView.getLeftProgress() * 100 * trimVideoView.getDuration() / 100));
                trimVideoView.start();
                videoControllerView.showPlayingState();
                seekToTrimStartFlag = false;
            } else {
                Logger.log(" xxx endddd");
                trimVideoView.start();
                videoControllerView.showPlayingState();
            }

        }
        // Runs even when the views are null, replacing any earlier poll.
        scheduleStopCheck();
    }

    @Override
    public void onPauseClicked() {
        if (trimVideoView != null&&videoControllerView!=null) {
            trimVideoView.pause();
            videoControllerView.showPausedState();
        }
    }

    /**
     * Removes the pending right-handle check so the Runnable does not run while the fragment is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Callback of the SaveFileDialogs built here, which receive this fragment as their listener;
     * starts the save for the current tab and broadcasts "close_keyboard".
     */
    @Override
    public void onRename(String fileName, String extension) {
        startFileSave(fileName);
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    /**
     * Resolves the output folder, checks the trim length, appends the name and extension, refuses
     * an existing file, picks the FFmpeg command from currentTab and starts it behind a progress
     * dialog.
     */
    private void startFileSave(String fileName) {
        cancelled = false;
        int l = 0;

        // An empty preference falls back to a folder under external storage; the folder is created
        // if missing.
        savePath = AppPreferences.getInstance().getWithDefault("local_save_file", String.class, "");
        if (TextUtils.isEmpty(savePath)) {
            savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BsVideoEditor/";
        }

        File folder = new File(savePath);
        if (!folder.exists()) {
            new File(savePath).mkdirs();
        }

        // Repeats only the at-least-one-second rule; the GIF upper limit is checked only in
        // onConfirmSave.
        if (currentTab == 0 || currentTab == 1) {
            l = Math.round((timelineView.getLeftProgress() * timelineView.getVideoLength()) / 1000);
            int r = Math.round((timelineView.getRightProgress() * timelineView.getVideoLength()) / 1000);
            trimDuration = r - l;
            if (trimDuration < 1) {
                ToastHelper.makeText(getContext(), getString(R.string.time_fail), ToastHelper.DURATION, 3).show();
                return;
            }
        }
        String[] cmd = null;
        // Tabs 0 and 2 reuse the source file's extension, and tab 1 always writes ".gif".
        if (currentTab == 0 || currentTab == 2) {
            savePath += fileName + MediaUtils.getExtension(videoModel.getPath());
        } else {
            savePath += fileName + ".gif";
        }
        // An existing file stops the save before FFmpeg runs, so nothing is overwritten on these
        // paths.
        if (new File(savePath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        if (currentTab == 0) {
            if (keepOriginalResolution) {
                // Stream copy: -ss before -i seeks the input, -t keeps trimDuration seconds, and
                // -c copy writes the streams without re-encoding; for l = 10 and 22 seconds it
                // keeps 10 s to 32 s.
                cmd = new String[]{"-ss", "" + l, "-i", videoModel.getPath(), "-t", String.valueOf(trimDuration), "-async", "-1", "-c", "copy", savePath};
            } else {
                if (resolutionText == null) {
                    resolutionText = videoWidth + ":" + videoHeight;
                }
                // Re-encodes with a scale filter such as scale=854:480 and the ultrafast preset;
                // resolutionText falls back to the current size fields if no spinner item was
                // picked.
                cmd = new String[]{"-ss", "" + l, "-i", videoModel.getPath(), "-t", String.valueOf(trimDuration), "-async", "-1", "-vf", "scale=" + resolutionText, "-preset", "ultrafast", savePath};
            }
        } else if (currentTab == 1) {
            // GIF output scales to width 480 with the height kept in proportion (-1), at 10 frames
            // per second, and -y allows overwriting.
            cmd = new String[]{"-ss", "" + l, "-t", "" + trimDuration, "-y", "-i", videoModel.getPath(), "-vf", "scale=480:-1", "-r", "10", savePath};
        } else {
            // Mixes the video's audio scaled by musicVolume with the music scaled by videoVolume,
            // for example volume=0.4 and volume=1.0, keeps the video stream copied and encodes the
            // mix as AAC; FFmpeg fails if the video has no audio stream.
            cmd = new String[]{"-i", videoModel.getPath(), "-i", musicPath, "-filter_complex", "[0:a]volume=" + musicVolume + "[a0];[1:a]volume=" + videoVolume + "[a1];[a0][a1]amix=inputs=2[a]", "-map", "0:v", "-map", "[a]", "-c:v", "copy", "-c:a", "aac", savePath};
        }


        // The dialog must exist before the run so onProgress and onSuccess can update and dismiss
        // it.
        showEncodingProgressDialog();
        runFfmpegSave(cmd, savePath, fileName, false);

    }

    /**
     * Executes a save command; the only call here passes scan as false, so the success path
     * records the file in the database, shows a toast and opens MainTabsFragment.
     */
    private void runFfmpegSave(String[] cmd, final String savePath, final String fileName, final boolean scan) {
        try {

            ffmpegRunner.execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Logger.log("Failed     " + s);
                    if (saveProgressDialog != null) {
                        saveProgressDialog.dismiss();
                    }
                    ToastHelper.makeText(getContext(), getString(R.string.can_not_create_file), ToastHelper.DURATION, 3).show();

                }

                @Override
                public void onSuccess(String s) {
                    if (scan) {
                        Logger.log("naaaaaaaaaaa  " + s);
                        MediaScanner.scanFile(getContext(), s);
                    } else {
                        if (cancelled) {
                            return;
                        }
                        if (currentTab == 0 || currentTab == 2) {
                            MediaScanner.scanFile(getContext(), savePath);

                            String resolution;
                            // Copy trims and music saves store the original size string; scaled
                            // trims store the chosen size, for example "854x480".
                            if (currentTab == 0) {
                                if (keepOriginalResolution) {
                                    resolution = videoResolution;
                                } else {
                                    resolution = videoWidth + "x" + videoHeight;
                                }
                            } else {
                                resolution = videoResolution;
                            }
                            // Video saves are stored with 0 as the fifth argument and a duration
                            // read from the new file; the GIF branch stores 2 and a duration of 0.
                            videoDatabase.insertMedia(fileName, savePath, MediaUtils.getDuration(savePath), String.valueOf(new File(savePath).length()), 0, resolution, "");
                        } else {
                            MediaScanner.scanFile(getContext(), savePath);
                            videoDatabase.insertMedia(fileName, savePath, 0l, String.valueOf(new File(savePath).length()), 2, "", "");
                        }
                        ToastHelper.makeText(getContext(), getString(R.string.save_video_success), ToastHelper.DURATION, 1).show();
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        saveProgressDialog.setProgress(PROGRESS_MAX);
                        saveProgressDialog.dismiss();
                        Bundle bundle = new Bundle();
                        // The value under "open_fragment" is 0 after a video save and 2 after a
                        // GIF save.
                        if (currentTab == 0 || currentTab == 2) {
                            bundle.putInt("open_fragment", 0);
                        } else {
                            bundle.putInt("open_fragment", 2);
                        }
                        MainTabsFragment frag = new MainTabsFragment();
                        frag.setArguments(bundle);
                        addFragment(frag);
                        ((MainActivity)getActivity()).showInterstitialAd(false);

                    }
                }

                @Override
                public void onProgress(String s) {
                    if (scan) {

                    } else {
                        if (cancelled && ffmpegRunner.isFFmpegCommandRunning()) {
                            ffmpegRunner.killRunningProcesses();
                        }
                        Logger.log("xxx" + s);
                        float progress = 0;
                        try {
                            // Music saves divide by the full video length in seconds: if
                            // parseProgress returns 15 with a duration of "30000", 15 / 30 = 0.5
                            // and then 50 percent.
                            if (currentTab == 2) {
                                progress = (int) MediaUtils.parseProgress(s, Long.parseLong(videoModel.getDuration()));
                                progress = progress / (Float.parseFloat(videoModel.getDuration()) / 1000);
                            } else {
                                // Trim and GIF saves divide by trimDuration after truncating to
                                // int; a return of 6 with a 12-second trim gives 0.5, then 50.
                                progress = (float) (int) MediaUtils.parseProgress(s, trimDuration) / trimDuration;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        progress = progress * 100;
                        Logger.log("xxx     " + (int) progress);
                        if (saveProgressDialog != null) {
                            // Parse failures leave progress at 0, and zero is never written, so
                            // the bar keeps its last positive value.
                            if ((int) progress > 0) {
                                saveProgressDialog.setProgress((int) progress);
                            }
                        }

                    }
                }

                @Override
                public void onStart() {
                    Logger.log("xxx starttttttttttttt");
                }

                @Override
                public void onFinish() {
                    Logger.log("aaaaaaaaaa");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Horizontal bar that only the cancel button can close; that button routes to cancelEncoding.
     */
    private void showEncodingProgressDialog() {
        saveProgressDialog = new ProgressDialog(getContext());
        saveProgressDialog.setCancelable(false);
        saveProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        saveProgressDialog.setTitle(getString(R.string.progress_dialog_saving));
        saveProgressDialog.setProgress(0);
        saveProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> onEncodingCancelled(dialog, which));
        saveProgressDialog.show();
    }

    private void onEncodingCancelled(DialogInterface dialog, int which) {
        cancelEncoding();
    }

    /**
     * Stops the running FFmpeg process, deletes the partly written output at savePath and closes
     * the dialog; the cancelled flag also stops later callbacks.
     */
    private void cancelEncoding() {
        cancelled = true;
        if (ffmpegRunner.isFFmpegCommandRunning()) {
            ffmpegRunner.killRunningProcesses();
        }
        if (savePath != null) {
            new File(savePath).delete();
        }
        if (saveProgressDialog != null) {
            saveProgressDialog.dismiss();
        }
    }

    /**
     * Dismisses the name dialog if one was created and broadcasts "close_keyboard".
     */
    @Override
    public void onCancel() {
        if (videoSaveDialog == null) return;
        videoSaveDialog.dismiss();
        getContext().sendBroadcast(new Intent("close_keyboard"));
    }

    @Override
    public void onNameEmpty() {
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastHelper.DURATION, 3).show();
    }

    /**
     * Shows the invalid-character toast, the same message onConfirmFileName uses for a bad name.
     */
    @Override
    public void onFinish() {
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastHelper.DURATION, 3).show();
    }

    /**
     * Maps 0–100 to a 0.0–1.0 volume and updates the live players; for example 75 becomes 0.75 and
     * "75%".
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekbar_music:
                videoVolume = musicSeekBar.getProgress() / 100f;
                musicPercentText.setText(musicSeekBar.getProgress() + "%");
                if (musicPlayer == null) {
                    return;
                }
                musicPlayer.setVolume(videoVolume, videoVolume);
                break;
            case R.id.seekbar_volume:
                musicVolume = volumeSeekBar.getProgress() / 100f;
                videoPercentText.setText(volumeSeekBar.getProgress() + "%");
                if (videoPlayer == null) {
                    return;
                }
                try {
                    videoPlayer.setVolume(musicVolume, musicVolume);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The BetterVideoPlayer is bound in setupVideoPlayer and is paused whenever the fragment
     * stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        videoPlayer.pause();
    }

    /**
     * Only the choose-music row acts; clicks from view2 and view3 reach here and are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_choose_music) {
            openMusicChooser();
        }
    }

    /**
     * Pauses the video, arms the music rewind, and replaces the container with AudioListFragment
     * on the back stack so the user can return here.
     */
    private void openMusicChooser() {
        seekToStartFlag = true;
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                R.anim.animation_left_to_right, R.anim.animation_right_to_left).replace(R.id.view_container, AudioListFragment.newInstance()).addToBackStack(null).commit();
        ((MainActivity)getActivity()).showInterstitialAd(false);
    }


    /**
     * init media player
     */
    private void initMusicPlayer() {
        if (musicPlayer != null) {
            musicPlayer.stop();
            musicPlayer.reset();
            musicPlayer.release();
        }
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(musicPath);
            musicPlayer.setOnPreparedListener(this);
            musicPlayer.setOnCompletionListener(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the video once the music is prepared, which through onStarted also starts the music;
     * when isAutoPlay() is true the video is paused right after starting.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log(" prepare  media  ");
        if (!isAutoPlay()) {
            videoPlayer.start();
        } else {
            videoPlayer.start();
            videoPlayer.pause();
        }
    }

    /**
     * Pauses the music at its end while the video keeps its own state.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        mp.pause();
    }


    /**
     * Runs the probe of a chosen music file; on success it resets the video player, re-prepares it
     * if needed and builds a new music player for musicPath.
     */
    private void runFfmpegCommand(String[] cmd) {
        try {
            ffmpegRunner.execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Logger.log("Failed   " + s);
                    if (encodingDialog != null) {
                        encodingDialog.dismiss();
                    }
                }

                @Override
                public void onSuccess(String s) {
                    Logger.log("Successs  ad\u0111     " + s);
                    if (encodingDialog != null) {
                        encodingDialog.dismiss();
                    }
                    // The video is stopped and reset so that playback with the new track starts
                    // from the beginning.
                    if (videoPlayer != null) {
                        videoPlayer.stop();
                        videoPlayer.reset();
                        if (!videoPlayer.isPrepared()) {
                            videoPlayer.prepare();
                        }
                    }
                    // Called after the reset so the new music player exists for the next
                    // onPrepared callback of the video.
                    initMusicPlayer();
                }

                @Override
                public void onProgress(String s) {

                }

                // Relies on the receiver having created encodingDialog before this command ran.
                @Override
                public void onStart() {
                    encodingDialog.show();
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trim_video;
    }

    /**
     * These six callbacks have empty bodies, so the events they receive are ignored.
     */
    @Override
    public void a(long position) {

    }

    @Override
    public void b(long position) {

    }

    @Override
    public void k() {

    }


    @Override
    public void n() {

    }


    @Override
    public void o() {

    }

    @Override
    public void q() {

    }

}
