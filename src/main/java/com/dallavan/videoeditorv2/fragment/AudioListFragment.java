/*
 * Shows the app's audio files, loaded from its media database, as a list. The user can play, open,
 * share, rename, delete, inspect or set a file as ringtone, and when the fragment has no parent a
 * tap picks the file for the editor instead. Rows flow from MediaDatabaseHelper through a
 * background AudioLoadTask into allMusicList and musicList, which MusicAdapter displays, and
 * filter narrows musicList from allMusicList. The options-sheet callbacks all read the row saved
 * in selectedPosition, so onMoreClick must run before them. A long press opens a support action
 * mode for multi-select, whose state in selectedList, selectedCount and allSelected is reset when
 * the mode is destroyed.
 */
package com.dallavan.videoeditorv2.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.videoeditorv2.adapter.MusicAdapter;
import com.dallavan.videoeditorv2.adapter.MusicAdapter.MusicItemListener;
import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.dialog.DetailDialog;
import com.dallavan.videoeditorv2.dialog.OptionBottomDialog;
import com.dallavan.videoeditorv2.dialog.OptionBottomDialog.OptionListener;
import com.dallavan.videoeditorv2.dialog.SaveFileDialog;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.repository.AudioRepository;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.MediaScanner;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's item listener, the options sheet's listener and the rename dialog's
 * listener, so all three route their callbacks back into this fragment.
 */
public class AudioListFragment extends BaseFragment implements MusicItemListener, OptionListener, RenameListener {
    private MusicAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView noVideoView;
    /**
     * Rows currently shown and indexed by every position callback; the adapter was built over this
     * list, and filter swaps in a list built from allMusicList.
     */
    private List<MusicModel> musicList = new ArrayList<>();
    /**
     * Full set from the last load; filter always starts from it, so a second keyword does not
     * narrow the result of the first.
     */
    private List<MusicModel> allMusicList = new ArrayList<>();
    /**
     * Models checked during the action mode; selectedCount follows its size through onItemChecked,
     * toggleSelectAll and deleteSelected.
     */
    private List<MusicModel> selectedList = new ArrayList<>();
    public boolean inActionMode = false;
    public boolean allSelected = false;
    public int selectedCount = 0;
    private String audioFolder = null;
    private ActionMode actionMode = null;
    private int sortOrder = 3;
    /**
     * Row index for the options-sheet callbacks, set by onMoreClick and onItemClick and read by
     * onOpenFile, onShare, onDetail, onSetRingtone, renameFile and showDeleteConfirm.
     */
    private int selectedPosition = 0;
    private OptionBottomDialog optionsDialog;
    private SaveFileDialog renameDialog;
    private MainActivity mainActivity;
    private MediaDatabaseHelper database;
    private MainTabsFragment.OnHideKeyboardListener hideKeyboardListener;

    public void setHideKeyboardListener(MainTabsFragment.OnHideKeyboardListener listener) {
        this.hideKeyboardListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity; mainActivity is
        // later used to start the action mode.
        mainActivity = (MainActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_audio;
    }

    public void filter(String keyword) {
        // The result replaces musicList and is handed to the adapter, so later position lookups
        // index the filtered rows, not the full set.
        musicList = MediaUtils.filterByName(allMusicList, keyword);
        adapter.setMusicList(musicList);
    }

    private void refreshList() {
        // Starts an asynchronous reload, hides the keyboard and closes the options sheet if one
        // was created, since callers run it after acting on a row.
        loadMusic();
        MediaUtils.hideKeyboard(getActivity());
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    public static AudioListFragment newInstance() {
        Bundle args = new Bundle();
        AudioListFragment fragment = new AudioListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initViews() {
        // setupRecycler must run first because it finds progressBar and the empty-state view that
        // loadMusic and its task use; both receiver registrations share the single receiver
        // object.
        setupRecycler();
        registerClearReceiver();
        registerActionReceiver();
        loadMusic();

    }


    private void registerActionReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_choose_sort_order");
        // Registered on the context, so it receives broadcasts of this action sent through
        // sendBroadcast anywhere in the app.
        getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Drops both registrations made in initViews, which runs again with the next view.
        getContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    public void updateTitle() {
        // Needs an active action mode, because actionMode is null outside one; for 2 selected rows
        // the title becomes 2.
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle("" + selectedCount);
        }
    }

    public void onItemChecked(View v, int position) {
        // v must be the row's CheckBox. The contains checks keep selectedCount equal to
        // selectedList's size even if a row reports the same state twice: checking rows 1 and 3
        // gives 2, and unchecking row 3 twice leaves 1.
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            if (!selectedList.contains(musicList.get(position))) {
                selectedList.add(musicList.get(position));
                selectedCount++;
                updateTitle();
            }
        } else {
            if (selectedList.contains(musicList.get(position))) {
                selectedList.remove(musicList.get(position));
                selectedCount--;
                updateTitle();
            }
        }
    }

    private void setupRecycler() {
        // The database handle is kept for deleteSelected. The first list comes from
        // AudioRepository using the stored sort order, 3 when none is stored, and loadMusic later
        // replaces its contents with database rows.
        database = MediaDatabaseHelper.getInstance(getContext());
        sortOrder = AppPreferences.getInstance().getWithDefault("current_sort_order", Integer.class, 3);
        audioFolder = "/BsVideoEditor/Audio";
        musicList = AudioRepository.getInstance().queryAudio(getContext(), audioFolder, sortOrder);
        // The adapter holds musicList by reference, and this fragment is passed twice as its
        // callback target.
        adapter = new MusicAdapter(musicList, this, this, true);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        noVideoView = (TextView) findView(R.id.tv_no_video);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        // A fixed size lets RecyclerView skip relayout of itself when only its content changes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        if (hideKeyboardListener != null) {
            hideKeyboardListener.onHideKeyboard();
        }
        // Recorded before branching, so the playback dialog and any later callback read the tapped
        // row.
        selectedPosition = position;
        if (getParentFragment() == null) {
            // Opened on its own by the editor to choose music: hand the chosen sound's path back
            // (the editor checks that ffmpeg can read it) and return.
            String path = musicList.get(position).getPath();
            getContext().sendBroadcast(new Intent("choose_music").putExtra("path_music", path));
            getFragmentManager().popBackStack();
            return;
        }
        // Inside the tab host, the tap plays the sound in a dialog fragment shown over the
        // activity.
        PlaybackDialogFragment audioPlayerDialogFragment = new PlaybackDialogFragment().setMusic(musicList.get(selectedPosition));
        audioPlayerDialogFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction(), "dialog_playback");
    }

    @Override
    public boolean onItemLongClick(int position) {
        // The mode starts only once. onCreateActionMode clears every row's selected flag, so the
        // pressed row is flagged after the start.
        if (!inActionMode) {
            MediaUtils.hideKeyboard(getActivity());
            startActionMode();
            musicList.get(position).setSelected(true);
            adapter.notifyDataSetChanged();
        }
        // Returning true consumes the long press in every case.
        return true;
    }

    @Override
    public void onMoreClick(int position) {
        // Stores the row that the options sheet's later callbacks will act on.
        selectedPosition = position;
        showOptionsDialog(musicList.get(position));
    }

    public void showOptionsDialog(MusicModel musicModel) {
        optionsDialog = new OptionBottomDialog(getContext(), musicModel, this, false);
        optionsDialog.show();
    }

    private void showRenameDialog(String name) {
        // The dialog reports back through onRename(newName, oldName), onCancel, onNameEmpty and
        // onFinish.
        renameDialog = new SaveFileDialog(getContext(), this, name, getString(R.string.rename));
        renameDialog.createDialog();
        optionsDialog.dismiss();
    }

    private void showDeleteConfirm() {
        // Captured now, so the confirmed delete removes this model even if selectedPosition
        // changes while the dialog is open.
        MusicModel musicModel = musicList.get(selectedPosition);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getResources().getString(R.string.delete_this_record));
        dialog.setNegativeButton(android.R.string.no, (dialog1, which) ->
                dismissDialog(dialog1, which));
        dialog.setPositiveButton(android.R.string.yes, (dialog1, which) ->
                deleteMusic(musicModel, dialog1, which));
        dialog.create().show();
        optionsDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog1, int which) {
        dialog1.dismiss();
    }

    private void deleteMusic(final MusicModel musicModel,
                             DialogInterface dialog1, int which) {
        // Deletes the file, rescans the now-missing path so the media index catches up, and drops
        // the database row by its numeric id, where a non-numeric id throws NumberFormatException.
        // It then reloads the list.
        new File(musicModel.getPath()).delete();
        MediaScanner.scanFile(getContext(), musicModel.getPath());
        MediaDatabaseHelper.getInstance(getContext()).deleteById(Integer.parseInt(musicModel.getId()));
        refreshList();
        ToastHelper.makeText(getContext(),
                getString(R.string.delete_audio_success), ToastHelper.DURATION,
                1).show();
    }

    @Override
    public void onRename(String audioName) {
        showRenameDialog(audioName);
    }

    @Override
    public void onDelete() {
        showDeleteConfirm();
    }

    @Override
    public void onOpenFile() {
        MusicModel musicModel = musicList.get(selectedPosition);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider",
                    new File(musicModel.getPath()));
        } else
            uri = Uri.fromFile(new File(musicModel.getPath()));
        intent.setDataAndType(uri, "audio/*");
        // Gives the receiving player read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);

        optionsDialog.dismiss();
    }

    @Override
    public void onShare() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Builds the URI the same way as onOpenFile, choosing FileProvider or a plain file URI
            // by API level.
            uri = FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider",
                    new File(musicList.get(selectedPosition).getPath()));
        } else
            uri = Uri.fromFile(new File(musicList.get(selectedPosition).getPath()));

        intent.setType("audio/*");
        // The sound goes in as a stream attachment, and the chooser lets the user pick the target
        // app.
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(intent, getString(R.string.share)));

        optionsDialog.dismiss();
    }

    @Override
    public void onDetail() {
        MusicModel musicModel = musicList.get(selectedPosition);
        final DetailDialog detailDialog = new DetailDialog(getContext());
        // The confirm button only closes the detail dialog.
        detailDialog.setOnConfirmListener(v -> {
            dismissInfoDialog(detailDialog, v);
        });

        final View view = detailDialog.getView();

        TextView tvSize = (TextView) view.findViewById(R.id.tvSize);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvPath = (TextView) view.findViewById(R.id.tvFilePath);
        TextView tvDuration = (TextView) view.findViewById(R.id.tvDuaration);
        TextView tvDateTime = (TextView) view.findViewById(R.id.tvDateTime);
        // Each field is a localized label, then ": ", then the value; the date is turned into text
        // and formatted as day/month/year with 24-hour time.
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + musicModel.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + MediaUtils.formatSize(musicModel.getSize()));
        tvPath.setText(getResources().getString(R.string.path) + ": " + musicModel.getPath());
        String duration = MediaUtils.formatDuration(musicModel.getDuration());
        tvDuration.setText(getResources().getString(R.string.duration) + ": " + duration);
        tvDateTime.setText(getString(R.string.date_time) + ": " + MediaUtils.formatDate(String.valueOf(
                musicModel.getDate()), "dd/MM/yyyy HH:mm:ss"));
        optionsDialog.dismiss();
    }

    private static void dismissInfoDialog(DetailDialog detailDialog, View v) {
        detailDialog.dismiss();
    }

    @Override
    public void onSetRingtone() {
        MusicModel musicModel = musicList.get(selectedPosition);
        // Setting the default ringtone needs settings-write access: on API 23 and up that is the
        // Settings.System.canWrite grant, and below that the WRITE_SETTINGS permission check.
        if (((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Settings.System.canWrite(getContext())))
                || (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED) {
            File file = new File(musicModel.getPath());
            // Builds a MediaStore row flagged IS_RINGTONE that points at the file's absolute path,
            // with the size read from disk and both dates taken from the model.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DURATION, musicModel.getDuration());
            values.put(MediaStore.MediaColumns.TITLE, musicModel.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.Audio.Media.ARTIST, "<unknow>");
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, musicModel.getDate());
            values.put(MediaStore.Audio.Media.DATE_ADDED, musicModel.getDate());

            // Runs before the insert, and the row created by the insert is the one set as
            // ringtone.
            MediaUtils.removeFromMediaStore(requireContext(), musicModel.getPath());
            final Uri uri = requireContext().getContentResolver().insert(MediaStore.Audio.Media.
                    EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider refuses the row, which is reported with an
            // error toast.
            if (uri != null) {
                // Setting the default ringtone can throw, for example when the settings write is
                // refused. The exception is logged and reported, and no success toast follows.
                try{
                    RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE,
                            uri);
                }catch (Exception e){
                    e.printStackTrace();
                    ToastHelper.makeText(getContext(), getString(R.string.error), ToastHelper.DURATION, 3).show();
                    return;
                }

                ToastHelper.makeText(getContext(), getString(R.string.default_ringtone_success_message),
                        ToastHelper.DURATION, 1).show();
                ((MainActivity) getActivity()).showInterstitialAd(true);
            } else {
                ToastHelper.makeText(getContext(), getString(R.string.error),
                        ToastHelper.DURATION, 3).show();
            }
        } else {
            // Without access, API 23 and up opens the system screen for this app's write-settings
            // grant, and older versions request the permission. Both use request code 323, and no
            // ringtone is set on this tap.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                getActivity().startActivityForResult(intent, 323);
            } else {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_SETTINGS}, 323);
            }
        }

        // Reached on every path except a failed setActualDefaultRingtoneUri, which returns early
        // and leaves the sheet open.
        optionsDialog.dismiss();
    }

    @Override
    public void onRename(String newName, String oldName) {
        // oldName is unused; the new name applies to the row at selectedPosition. The one-argument
        // onRename only opens the dialog.
        renameFile(newName);
    }

    private void renameFile(String name) {
        MusicModel musicModel = musicList.get(selectedPosition);
        // Strips the title plus extension out of the path, then appends the new name plus the same
        // extension. If getExtension gives .mp3, path /m/song.mp3 with title song and new name
        // tune becomes /m/tune.mp3.
        File newFile = new File(musicModel.getPath().replace(musicModel.getTitle() +
                MediaUtils.getExtension(musicModel.getPath()), "") + name +
                MediaUtils.getExtension(musicModel.getPath()));
        // If the target exists, a toast is shown and the options sheet stays open so the user can
        // choose another name.
        if (newFile.exists()) {
            ToastHelper.makeText(getContext(), getString(R.string.name_file_exist),
                    ToastHelper.DURATION, 3).show();
        } else {
            // The repository renames the file, then the database row gets the new path and title
            // under the same id, and the list reloads.
            AudioRepository.getInstance().renameAudio(name,
                    MediaUtils.getExtension(musicModel.getPath()), musicModel, getContext(),
                    newFile.getAbsolutePath());
            MediaDatabaseHelper.getInstance(getContext()).
                    updatePathAndTitle(newFile.getAbsolutePath(), name, Integer.parseInt(musicModel.getId()));
            refreshList();
            optionsDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        // The dialog exists only after a rename was started.
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onNameEmpty() {
        // Called when the entered name is empty; the file is left as it is.
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_empty),
                ToastHelper.DURATION, 3).show();
    }

    @Override
    public void onFinish() {
        // Called when the entered name contains disallowed characters; no rename happens.
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_contain_character),
                ToastHelper.DURATION, 3).show();
    }


    private void updateEmptyView() {
        // Shows or hides the empty-state text from musicList's size after each load.
        int numberAudio = musicList.size();
        if (numberAudio > 0) {
            noVideoView.setVisibility(View.GONE);
        } else {
            noVideoView.setVisibility(View.VISIBLE);
        }
    }

    private void deleteSelected() {
        // With nothing checked there is nothing to delete and no reload.
        if (selectedList.size() == 0) {
            return;
        }
        for (MusicModel m : selectedList) {
            // Each file is removed, rescanned and dropped from the database. The count falls by
            // one per item, so it reaches 0 when it matched selectedList's size.
            selectedCount--;
            new File(m.getPath()).delete();
            MediaScanner.scanFile(getContext(), m.getPath());
            database.deleteById(Integer.parseInt(m.getId()));
        }
        // After the reload starts, other screens are told through update_delete_video that files
        // were removed.
        refreshList();
        updateTitle();
        notifyAdapter();
        getContext().sendBroadcast(new Intent("update_delete_video"));
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void confirmDeleteSelected(ActionMode actionMode) {
        // With nothing checked, no confirmation dialog appears.
        if (selectedList.size() == 0) {
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
        dialog.setTitle(getResources().getString(R.string.delete_this_record));
        dialog.setNegativeButton(android.R.string.no, (dialog1, which) ->
                cancelDialog(dialog1, which));
        dialog.setPositiveButton(android.R.string.yes, (dialog1, which) ->
                onDeleteConfirmed(actionMode, dialog1, which));
        dialog.create().show();
    }

    private static void cancelDialog(DialogInterface dialog1, int which) {
        dialog1.dismiss();
    }

    private void onDeleteConfirmed(ActionMode actionMode, DialogInterface dialog1, int which) {
        // Deletes, then finishing the mode runs onDestroyActionMode, which clears selectedList and
        // every row's flag.
        deleteSelected();
        notifyAdapter();
        inActionMode = false;
        allSelected = false;
        actionMode.finish();
    }


    public void startActionMode() {
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Flags are cleared on entry so no checks left from an earlier mode appear.
                inActionMode = true;
                for (MusicModel m : musicList) {
                    m.setSelected(false);
                }
                notifyAdapter();
                actionMode = mode;
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(com.hq.adsdk.maindafa.R.string.abc_font_family_display_1_material,
                        menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int selectedId = item.getItemId();
                // Check-all toggles selection, and delete asks for confirmation first; both return
                // true as handled.
                if (selectedId == R.id.item_check_all) {
                    toggleSelectAll();
                } else if (selectedId == R.id.item_delete) {
                    confirmDeleteSelected(mode);
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resets all selection state however the mode ended: by toggleSelectAll, a
                // confirmed delete, the clear_action_mode broadcast or the system close.
                inActionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedList != null) {
                    selectedList.clear();
                }
                for (MusicModel m : musicList) {
                    m.setSelected(false);
                }
                notifyAdapter();
                actionMode.finish();
                actionMode = null;
            }
        });
    }

    private void loadMusic() {
        audioFolder = "/BsVideoEditor/Audio";
        progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until the task's onPostExecute hides it.
        new AudioLoadTask().execute();
    }

    private class AudioLoadTask extends AsyncTask<Void, Void, Void> {
        private List<MusicModel> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            // Database read on a background thread; only the result is kept here, and the lists
            // are touched later on the UI thread.
            loaded = MediaDatabaseHelper.getInstance(getContext()).getAllAudio();
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Refills allMusicList and musicList in place, on the UI thread, rather than assigning
            // new lists. The adapter was built over the musicList object, so clearing and
            // refilling keeps it in step once notifyAdapter runs.
            allMusicList.clear();
            allMusicList.addAll(loaded);
            musicList.clear();
            musicList.addAll(allMusicList);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            notifyAdapter();
        }

    }

    private void registerClearReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        getContext().registerReceiver(receiver, filter);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "clear_action_mode":
                    // Outside the action mode there is nothing to close; finish leads to the reset
                    // in onDestroyActionMode.
                    if (actionMode == null) {
                        return;
                    }
                    actionMode.finish();
                    break;
                case "update_choose_sort_order":
                    // Takes the sort order from the extra, 3 when it is absent, then reloads
                    // everything.
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    };

    private void toggleSelectAll() {
        // First press checks every visible row and copies them into selectedList, so with 5 rows
        // the count and title become 5. Second press clears them and ends the mode, and its
        // destroy callback resets the rest.
        if (!allSelected) {
            for (MusicModel m : musicList) {
                m.setSelected(true);
            }
            notifyAdapter();
            allSelected = true;
            selectedCount = musicList.size();
            actionMode.setTitle("" + selectedCount);
            selectedList.clear();
            selectedList.addAll(musicList);

        } else {
            for (MusicModel m : musicList) {
                m.setSelected(false);
            }
            allSelected = false;
            selectedList.clear();
            selectedCount = 0;
            actionMode.setTitle(selectedCount + " ");
            actionMode.finish();
        }
    }

}
