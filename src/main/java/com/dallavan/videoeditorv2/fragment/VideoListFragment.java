/*
 * Lists the videos stored in the app's database and carries out actions on them. initViews binds
 * the views and adapter, registers a broadcast receiver kept until onDestroyView, and starts an
 * AsyncTask that refills allVideos, the full load, and videos, the rows shown. A tap opens the
 * player, the more button opens an option sheet whose callbacks act on the row at
 * selectedPosition, and a long press starts an action mode that gathers checked rows in
 * selectedVideos for bulk deletion. Deletes and renames change the file, the media store entry and
 * the database row, then reload the list.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.videoeditorv2.adapter.StudioVideoAdapter;
import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.dialog.DetailDialog;
import com.dallavan.videoeditorv2.dialog.OptionBottomDialog;
import com.dallavan.videoeditorv2.dialog.SaveFileDialog;
import com.dallavan.videoeditorv2.custom.LayoutMangager;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.MediaScanner;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The three interfaces make this fragment the listener for the adapter's row actions, for the
 * option sheet and for the rename dialog.
 */
public class VideoListFragment extends BaseFragment implements StudioVideoAdapter.StudioActionListener, OptionBottomDialog.OptionListener, RenameListener {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private StudioVideoAdapter adapter;
    /**
     * Holds the rows shown, in adapter order; every position passed to the click handlers indexes
     * this list.
     */
    private List<VideoModel> videos = new ArrayList<>();
    /**
     * Holds everything last loaded from the database. filterVideos draws its subsets from here, so
     * a filter can be widened again without a reload.
     */
    private List<VideoModel> allVideos = new ArrayList<>();
    /**
     * Holds the rows checked in the action mode; toggleSelection keeps it free of duplicates.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    public boolean selectionMode = false;
    public boolean allSelected = false;
    /**
     * Tracks the number of checked rows and is shown as the action mode title.
     */
    public int selectedCount = 0;
    private String videoFolder = null;
    /**
     * The index into videos of the row the option sheet and its dialogs act on, set by onItemClick
     * and onMoreClick.
     */
    private int selectedPosition = 0;
    private MainActivity mainActivity;
    private ActionMode actionMode = null;
    private MediaDatabaseHelper videoDatabase;
    /**
     * 3 is the sort order used when neither the preference nor the broadcast extra holds one.
     */
    private int sortOrder = 3;
    private BottomSheetDialog bottomSheetDialog;

    /**
     * An empty bundle is still set, so getArguments returns a bundle rather than null.
     */
    public static VideoListFragment newInstance() {

        Bundle args = new Bundle();

        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity or this cast throws ClassCastException; the reference is
        // needed for startSupportActionMode and the menu inflater.
        mainActivity = (MainActivity) context;
    }

    @Override
    public void initViews() {
        // bindViews must come first, since loadVideos uses the progress bar and the adapter it
        // creates.
        bindViews();
        registerReceivers();
        loadVideos();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("clear_action_mode");
        filter.addAction("update_choose_sort_order");
        getContext().registerReceiver(actionReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Pairs with registerReceivers in initViews, which runs again with the next view.
        getContext().unregisterReceiver(actionReceiver);
        super.onDestroyView();
    }

    private void bindViews() {
        videoDatabase = MediaDatabaseHelper.getInstance(getContext());
        sortOrder = AppPreferences.getInstance().getWithDefault("current_sort_order", Integer.class, 3);
        videoFolder = "/BsVideoEditor/Video";
        // The adapter keeps the videos list it is given. The load clears and refills
        // that same list, so it must not be replaced before the load finishes, or the adapter will
        // keep showing the old one.
        adapter = new StudioVideoAdapter(videos, this, this, true);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView = (TextView) findView(R.id.tv_no_video);
        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Used after every delete, rename or sort change. The option sheet closes at once, while the
     * reload finishes later on the UI thread.
     */
    private void refreshList() {
        loadVideos();
        dismissOptions();
    }

    private void dismissOptions() {
        // The sheet is created only by a more-button tap, so it is null until then.
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    private void loadVideos() {
        // Hidden again in onPostExecute once the rows are in place.
        progressBar.setVisibility(View.VISIBLE);
        new LoadVideosTask().execute();
    }

    /**
     * The rows are read on a worker thread; the lists the adapter reads are refilled on the UI
     * thread, in onPostExecute, just before the adapter is notified.
     */
    private class LoadVideosTask extends AsyncTask<Void, Void, Void> {
        /**
         * Set in doInBackground and read only in onPostExecute, which AsyncTask runs after it.
         */
        private List<VideoModel> loaded;

        @Override
        protected Void doInBackground(Void... voids) {
            loaded = videoDatabase.getAllVideos();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // allVideos is refilled first and videos is copied from it, so a reload drops any
            // filter: after 10 videos are filtered down to 2, the next reload leaves videos
            // holding all 10 again.
            allVideos.clear();
            allVideos.addAll(loaded);
            videos.clear();
            videos.addAll(allVideos);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            adapter.notifyDataSetChanged();
        }
    }

    private MainTabsFragment.OnHideKeyboardListener keyboardListener;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_video;
    }

    /**
     * Optional; onItemClick skips the keyboard callback while this is null.
     */
    public void setKeyboardListener(MainTabsFragment.OnHideKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    @Override
    public void onItemClick(int position) {
        selectedPosition = position;
        if (keyboardListener != null) {
            keyboardListener.onHideKeyboard();
        }
        openVideoEditor();
    }

    private void openVideoEditor() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("video_model", videos.get(selectedPosition));
        // Replaces the container's fragment with the player for the tapped video, passed under
        // video_model. addToBackStack lets Back return to this list, and the four animations cover
        // enter, exit and the two reverse moves.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right,
                        R.anim.animation_right_to_left)
                .replace(R.id.view_container1, VideoPlayerFragment.newInstance(bundle))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Outside selection mode a long press starts the action mode; inside it the press does
        // nothing. Either way, returning true consumes the event.
        if (!selectionMode) {
            MediaUtils.hideKeyboard(getActivity());
            startActionMode();
            // This item is marked after startActionMode, whose onCreateActionMode clears every
            // selection flag, so the long-pressed row ends up checked. Binding the checked row
            // runs its checkbox listener, which adds it to selectedVideos and the count.
            videos.get(position).setSelected(true);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    public void startActionMode() {
        mainActivity.startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Entering the mode clears any leftover flags and shows a count of 0 before the
                // user checks anything.
                selectionMode = true;
                for (VideoModel video : videos) {
                    video.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                actionMode = mode;
                actionMode.setTitle("0");
                mainActivity.getMenuInflater().inflate(com.hq.adsdk.maindafa.R.string.abc_font_family_display_1_material, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.item_check_all:
                        // Check-all toggles between every row and none; delete asks for
                        // confirmation first.
                        toggleSelectAll();
                        break;
                    case R.id.item_delete:
                        showDeleteSelectedDialog(mode);
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // However the mode ends, this resets every selection field and unchecks all rows,
                // so the next mode starts empty.
                selectionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedVideos != null) {
                    selectedVideos.clear();
                }
                for (VideoModel video : videos) {
                    video.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                actionMode.finish();
                // Set to null so the clear_action_mode broadcast knows no mode is open.
                actionMode = null;
            }
        });
    }

    /**
     * The first call checks every shown row and copies them all into selectedVideos, so with 5
     * rows the title becomes "5"; the next call unchecks them and ends the action mode.
     * allSelected is set only here, so checking rows one by one never flips it.
     */
    private void toggleSelectAll() {
        if (!allSelected) {
            selectedCount = videos.size();
            allSelected = true;
            for (VideoModel video : videos) {
                video.setSelected(true);
            }
            adapter.notifyDataSetChanged();
            actionMode.setTitle("" + selectedCount);
            selectedVideos.clear();
            selectedVideos.addAll(videos);
        } else {
            allSelected = false;
            for (VideoModel video : videos) {
                video.setSelected(false);
            }
            selectedVideos.clear();
            selectedCount = 0;
            actionMode.setTitle(selectedCount + " ");
            // finish runs onDestroyActionMode, which resets the same fields again and refreshes
            // the rows.
            actionMode.finish();
        }
    }

    @Override
    public void onMoreClick(int position) {
        Logger.log("xxxxxxxxxxxxxxx   " + position);
        selectedPosition = position;
        showOptions(videos.get(position));
    }

    OptionBottomDialog optionsDialog;

    public void showOptions(VideoModel model) {
        // Passing this as the listener routes the sheet's callbacks, handled below, back to this
        // fragment.
        optionsDialog = new OptionBottomDialog(getContext(), model, this, true);
        optionsDialog.show();
    }

    @Override
    public void onRename(String name) {
        showRenameDialog(name);
    }

    @Override
    public void onDelete() {
        showDeleteConfirm();
    }

    private void showRenameDialog(String name) {
        // This fragment is the dialog's RenameListener, so its confirm, cancel, empty-name and
        // bad-character callbacks land in the methods below.
        renameDialog = new SaveFileDialog(getContext(), this, name, getString(R.string.rename));
        renameDialog.createDialog();
        dismissOptions();
    }

    private void showDeleteConfirm() {
        // The model is captured now, so Yes deletes the row picked when the dialog opened, even if
        // selectedPosition changes meanwhile.
        final VideoModel model = videos.get(selectedPosition);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dismissDeleteDialog(dialog, which));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteVideo(model, dialog, which));
        builder.create().show();
        optionsDialog.show();
    }

    private static void dismissDeleteDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void deleteVideo(VideoModel model, DialogInterface dialog, int which) {
        // The success toast is shown before the file is deleted.
        ToastHelper.makeText(getContext(), getString(R.string.delete_video_success), ToastHelper.DURATION, 1).show();
        // The file is removed from disk and then rescanned, so the media store drops its entry;
        // the database row goes too, as in deleteSelected.
        new File(model.getPath()).delete();
        MediaScanner.scanFile(getContext(), model.getPath());
        // The id is kept as text, so a non-numeric id makes parseInt throw NumberFormatException.
        videoDatabase.deleteById(Integer.parseInt(model.getId()));
        refreshList();
    }

    @Override
    public void onOpenFile() {
        VideoModel video = videos.get(selectedPosition);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(video.getPath())) : Uri.fromFile(new File(video.getPath()));
        intent.setDataAndType(uri, "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        optionsDialog.dismiss();
    }

    @Override
    public void onShare() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // Uses the same URI choice as onOpenFile; the chooser lets the user pick the receiving app
        // each time.
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider", new File(videos.get(selectedPosition).getPath())) : Uri.fromFile(new File(videos.get(selectedPosition).getPath()));
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        optionsDialog.dismiss();
    }

    @Override
    public void onSetRingtone() {

    }

    @Override
    public void onDetail() {
        // Fills the detail dialog's fields from the row picked in the option sheet.
        VideoModel model = videos.get(selectedPosition);
        DetailDialog infoDialog = new DetailDialog(getContext());
        // The confirm button only closes the dialog.
        infoDialog.setOnConfirmListener(view -> dismissInfoDialog(infoDialog, view));
        View view = infoDialog.getView();
        TextView tvSize = view.findViewById(R.id.tvSize);
        TextView tvTitle = view.findViewById(R.id.tvTitle);
        TextView tvPath = view.findViewById(R.id.tvFilePath);
        TextView tvDuration = view.findViewById(R.id.tvDuaration);
        TextView tvDateTime = view.findViewById(R.id.tvDateTime);
        tvTitle.setText(getResources().getString(R.string.title_audio) + ": " + model.getTitle());
        tvSize.setText(getString(R.string.size) + ": " + MediaUtils.formatSize(model.getSize()));
        tvPath.setText(getResources().getString(R.string.path) + ": " + model.getPath());
        // getDuration gives the milliseconds as text, parsed back here.
        tvDuration.setText(getResources().getString(R.string.duration) + ": " + MediaUtils.formatDuration(Long.parseLong(model.getDuration())));
        tvDateTime.setText(getString(R.string.date_time) + ": " + MediaUtils.formatDate(String.valueOf(model.getDateModified()), "dd/MM/yyyy HH:mm:ss"));
        optionsDialog.dismiss();
    }

    private static void dismissInfoDialog(DetailDialog infoDialog, View view) {
        infoDialog.dismiss();
    }

    private void renameVideo(String name) {
        final VideoModel video = videos.get(selectedPosition);
        File oldFile = new File(video.getPath());
        // Builds the new path by stripping the title and extension from the old path, then
        // appending the new name and the same extension. For example, path /v/clip.mp4 with title
        // clip, an extension of .mp4 and name trip gives /v/trip.mp4.
        File newFile = new File(video.getPath().replace(video.getTitle() + MediaUtils.getExtension(video.getPath()), "") + name + MediaUtils.getExtension(video.getPath()));
        // An existing target only shows a toast: nothing is renamed and dismissRenameDialog is not
        // called.
        if (newFile.exists()) {
            ToastHelper.makeText(getContext(), getString(R.string.name_file_exist), ToastHelper.DURATION, 3).show();
        } else {
            // The media is renamed first, then the database row gets the new path and title, so
            // the reload that follows lists the new name.
            MediaScanner.renameMedia(name, MediaUtils.getExtension(video.getPath()), video, getContext(), newFile.getAbsolutePath());
            MediaDatabaseHelper.getInstance(getContext()).updatePathAndTitle(newFile.getAbsolutePath(), name, Integer.parseInt(video.getId()));
            refreshList();
            dismissRenameDialog();
        }
    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    /**
     * Returns false when the parent folder or the file itself is missing, and otherwise the result
     * of File.renameTo.
     */
    private boolean renameFile(File oldPathName, File newPathName) {
        if (oldPathName.getParentFile().exists()) {
            if (oldPathName.exists()) {
                return oldPathName.renameTo(newPathName);
            }
        }
        return false;
    }

    @Override
    public void onRename(String name, String data) {
        renameVideo(name);
    }

    @Override
    public void onCancel() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onNameEmpty() {
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastHelper.DURATION, 3).show();
    }

    @Override
    public void onFinish() {
        // Shows the message about characters a file name may not contain.
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastHelper.DURATION, 3).show();
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    private void updateEmptyView() {
        // The empty-state text shows only when no row is shown.
        if (videos.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void showDeleteSelectedDialog(ActionMode mode) {
        // With nothing checked, the delete item does nothing.
        if (selectedVideos.size() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.delete_this_record));
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> dismissDialog(dialog, which));
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteSelectedConfirmed(mode, dialog, which));
            builder.create().show();
        }
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * deleteSelected runs while the mode is still open, because its title update uses actionMode;
     * finish then resets the rest of the selection state.
     */
    private void deleteSelectedConfirmed(ActionMode mode, DialogInterface dialog, int which) {
        deleteSelected();
        selectionMode = false;
        allSelected = false;
        adapter.notifyDataSetChanged();
        mode.finish();
    }

    private void deleteSelected() {
        if (selectedVideos.size() != 0) {
            // Each selected video loses its file, its media store entry and its database row.
            // selectedCount drops by one per video, so with 3 selected it ends at 0 and the title
            // reads "0".
            for (VideoModel video : selectedVideos) {
                selectedCount--;
                File file = new File(video.getPath());
                file.delete();
                MediaScanner.scanFile(getContext(), video.getPath());
                videoDatabase.deleteById(Integer.parseInt(video.getId()));
            }
            refreshList();
            updateSelectionTitle();
            refreshAdapter();
            // Tells any registered receivers that videos were deleted.
            getContext().sendBroadcast(new Intent("update_delete_video"));
        }
    }

    /**
     * Registered in initViews and unregistered in onDestroyView.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case "clear_action_mode":
                    // A clear request with no open mode is ignored.
                    if (actionMode == null) {
                        return;
                    }
                    actionMode.finish();
                    break;
                case "update_choose_sort_order":
                    // Keeps the new order, defaulting to 3 when the extra is missing, and reloads
                    // the list.
                    sortOrder = intent.getIntExtra("current_sort_order", 3);
                    refreshList();
                    break;
            }
        }
    };

    public void updateSelectionTitle() {
        // Requires an open action mode, since actionMode is used here without a null check.
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle("" + selectedCount);
        }
    }

    /**
     * view must be the row's CheckBox. The count changes only when the list does, so repeated
     * calls for the same state, as when rows are rebound, leave it alone: checking a row twice
     * still gives a count of 1.
     */
    public void toggleSelection(View view, int position) {
        if (((CheckBox) view).isChecked()) {
            if (!selectedVideos.contains(videos.get(position))) {
                selectedVideos.add(videos.get(position));
                selectedCount++;
                updateSelectionTitle();
            }
        } else {
            if (selectedVideos.contains(videos.get(position))) {
                selectedVideos.remove(videos.get(position));
                selectedCount--;
                updateSelectionTitle();
            }
        }
    }

    public void filterVideos(String key) {
        // videos now refers to the filtered subset of allVideos and the adapter is given it, so
        // later clicks index the filtered rows while allVideos keeps the full load.
        videos = MediaUtils.filterByName(allVideos, key);
        adapter.updateVideos(videos);
    }

    /**
     * Null until the first rename; the dismiss helpers check for that.
     */
    private SaveFileDialog renameDialog;
}
