/*
 * Shows the saved GIFs read from the media database as a list, and lets the user open, share,
 * rename, inspect or delete one, or select several and delete them together. LoadGifsTask copies
 * the database rows into allGifs and then into gifs, the list the adapter draws; filterGifs swaps
 * gifs for a filtered copy of allGifs. Single-item actions first store the tapped index in
 * position, and the option-dialog callbacks later read gifs.get(position), so onMoreClick must run
 * before them. Multi-select runs inside a support ActionMode whose callbacks keep inActionMode,
 * allSelected, selectedCount and selectedGifs in step. A broadcast receiver ends that mode or
 * reloads the list when matching actions arrive.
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

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.adapter.GifAdapter;
import com.dallavan.videoeditorv2.custom.LayoutMangager;
import com.dallavan.videoeditorv2.database.MediaDatabaseHelper;
import com.dallavan.videoeditorv2.dialog.DetailDialog;
import com.dallavan.videoeditorv2.dialog.OptionBottomDialog;
import com.dallavan.videoeditorv2.dialog.SaveFileDialog;
import com.dallavan.videoeditorv2.repository.GifRepository;
import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.MediaScanner;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GifListFragment extends BaseFragment implements GifAdapter.GifItemListener, OptionBottomDialog.OptionListener, RenameListener {
    private MainActivity activity;
    /**
     * The list the adapter is built with; filterGifs replaces it with a new list and hands that to
     * the adapter, so index lookups here use the list last given to the adapter.
     */
    private List<GifModel> gifs = new ArrayList<>();
    /**
     * Full result of the last load and the source filterGifs searches, so narrowing the filter
     * never loses rows.
     */
    private List<GifModel> allGifs = new ArrayList<>();
    /**
     * GIFs checked during action mode; selectedCount tracks its size and drives the action-mode
     * title.
     */
    private List<GifModel> selectedGifs = new ArrayList<>();
    private RecyclerView recyclerView;
    private GifAdapter adapter;
    private ProgressBar progressBar;
    private TextView emptyView;
    public boolean inActionMode = false;
    public boolean allSelected = false;
    public int selectedCount = 0;
    OptionBottomDialog optionsDialog;
    /**
     * Index into gifs of the item last clicked or whose menu was opened; the rename, delete, open,
     * share and detail callbacks all act on this item.
     */
    private int position = 0;
    private SaveFileDialog renameDialog;
    private MediaDatabaseHelper database;
    private MainTabsFragment.OnHideKeyboardListener keyboardListener;
    private String folderPath = null;
    private ActionMode actionMode = null;
    /**
     * Overwritten from preferences in setupViews and by the "update_choose_sort_order" broadcast.
     */
    private int sortOrder = 3;
    private BottomSheetDialog bottomSheet;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity) context;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_studio_video;
    }

    @Override
    public void initViews() {
        // setupViews must run first, because loadGifs shows progressBar and the task later touches
        // the adapter and emptyView, all created there.
        setupViews();
        registerUpdateReceiver();
        registerSortOrderReceiver();
        loadGifs();
    }

    private void registerSortOrderReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_choose_sort_order");
        getContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        // Drops both registrations made in initViews, which runs again with the next view.
        getContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    private void setupViews() {
        database = MediaDatabaseHelper.getInstance(getContext());
        // 3 is passed as the fallback when no "current_sort_order" value is stored.
        sortOrder = AppPreferences.getInstance().getWithDefault("current_sort_order", Integer.class, 3);
        folderPath = "/BsVideoEditor/Gif";
        adapter = new GifAdapter(gifs, this, this, true);

        progressBar = (ProgressBar) findView(R.id.progressbar);
        emptyView = (TextView) findView(R.id.tv_no_video);
        emptyView.setText(getString(R.string.dont_have_gif));

        recyclerView = (RecyclerView) findView(R.id.recycle_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutMangager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("clear_action_mode");
        getContext().registerReceiver(receiver, intentFilter);
    }

    /**
     * Used after each delete, rename and sort change: reloads from the database, closes the option
     * dialog if one exists, and asks MediaUtils to refresh the gallery.
     */
    private void refreshList() {
        loadGifs();
        dismissOptionsDialog();
        MediaUtils.refreshGallery(getActivity());
    }

    private void dismissOptionsDialog() {
        if (optionsDialog != null) {
            optionsDialog.dismiss();
        }
    }

    /**
     * The progress bar stays visible until onLoadFinished hides it; each call starts a new task,
     * so the last task to finish decides the shown contents.
     */
    private void loadGifs() {
        progressBar.setVisibility(View.VISIBLE);
        new LoadGifsTask().execute();
    }

    @Override
    public void onItemClick(int position) {
        // Stored before opening the preview, which reads gifs.get(position).
        this.position = position;
        if (keyboardListener != null) {
            keyboardListener.onHideKeyboard();
        }
        openGifPreview();
    }

    private void openGifPreview() {
        Bundle bundle = new Bundle();
        // The chosen GifModel travels to GifFragment as a Parcelable under the key
        // "action_show_gif".
        bundle.putParcelable("action_show_gif", gifs.get(position));
        // add rather than replace keeps this list under the preview, and addToBackStack lets Back
        // pop the preview and return here.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left)
                .add(R.id.view_container1, GifFragment.newInstance(bundle))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public boolean onItemLongClick(int position) {
        // Selection only starts when no action mode is active; returning true consumes the long
        // press either way.
        if (!inActionMode) {
            MediaUtils.refreshGallery(getActivity());
            startActionMode();
            // Marked after the mode starts, because onCreateActionMode clears every item's
            // selected flag.
            gifs.get(position).setSelected(true);
            adapter.notifyDataSetChanged();
        }
        return true;
    }

    public void startActionMode() {
        activity.startSupportActionMode(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Resets selection and stores the mode so toggleSelectAll and updateTitle can set
                // its title, which starts at "0".
                inActionMode = true;
                for (GifModel gif : gifs) {
                    gif.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                GifListFragment.this.actionMode = actionMode;
                GifListFragment.this.actionMode.setTitle("0");
                activity.getMenuInflater().inflate(com.hq.adsdk.maindafa.R.string.abc_font_family_display_1_material, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.item_delete:
                        confirmDeleteSelected(actionMode);
                        break;
                    case R.id.item_check_all:
                        toggleSelectAll();
                        break;
                }
                // Every item, including an unknown id, is reported as handled.
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Runs however the mode ends (Back, toggleSelectAll, deletion or the
                // "clear_action_mode" broadcast) and resets all selection state and item flags.
                inActionMode = false;
                allSelected = false;
                selectedCount = 0;
                if (selectedGifs != null) {
                    selectedGifs.clear();
                }
                for (GifModel gif : gifs) {
                    gif.setSelected(false);
                }
                adapter.notifyDataSetChanged();
                GifListFragment.this.actionMode.finish();
                // Cleared so the receiver's null check skips finishing when no mode is active.
                GifListFragment.this.actionMode = null;
            }
        });
    }

    /**
     * First press selects everything, e.g. 7 shown items gives the title "7" and 7 entries in
     * selectedGifs; the next press clears the selection and finishes the mode, which then runs
     * onDestroyActionMode.
     */
    private void toggleSelectAll() {
        if (!allSelected) {
            selectedCount = gifs.size();
            allSelected = true;
            for (GifModel gifModel : gifs) {
                gifModel.setSelected(true);
            }
            adapter.notifyDataSetChanged();
            actionMode.setTitle(selectedCount + "");
            // Cleared before addAll so items checked one by one earlier are not listed twice.
            selectedGifs.clear();
            selectedGifs.addAll(gifs);
        } else {
            allSelected = false;
            for (GifModel gifModel : gifs) {
                gifModel.setSelected(false);
            }
            selectedGifs.clear();
            selectedCount = 0;
            actionMode.setTitle(selectedCount + " ");
            actionMode.finish();
        }
    }

    @Override
    public void onMoreClick(int position) {
        Logger.log("xxxxxxxxxxxxxxx" + "   " + position);
        // Recorded so the option-dialog callbacks below act on this item.
        this.position = position;
        showOptionsDialog(gifs.get(position));
    }

    public void showOptionsDialog(GifModel gif) {
        optionsDialog = new OptionBottomDialog(getContext(), gif, this, true);
        optionsDialog.show();
    }

    private void showRenameDialog(String fileName) {
        // The fragment is passed as the listener, so the dialog's results come back to the rename,
        // cancel and name-check callbacks here.
        renameDialog = new SaveFileDialog(getContext(), this, fileName, getString(R.string.rename));
        renameDialog.createDialog();
        dismissOptionsDialog();
    }

    private void showDeleteDialog() {
        // Captured when the dialog opens, so the yes button deletes this item even if position
        // changes before it is pressed.
        final GifModel gif = gifs.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dismissDialog(dialog, which));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteGif(gif, dialog, which));
        builder.create().show();
        optionsDialog.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Deletes the file, rescans its path so the media store drops it, removes the row by its id
     * parsed as an int, then reloads; Integer.parseInt throws NumberFormatException if the id is
     * not numeric.
     */
    private void deleteGif(GifModel gif, DialogInterface dialog, int which) {
        ToastHelper.makeText(getContext(), getString(R.string.delete_gif_success), ToastHelper.DURATION, 1).show();
        new File(gif.getPath()).delete();
        MediaScanner.scanFile(getContext(), gif.getPath());
        MediaDatabaseHelper.getInstance(getContext()).deleteById(Integer.parseInt(gif.getId()));
        refreshList();
    }

    @Override
    public void onRename(String fileName) {
        showRenameDialog(fileName);
    }

    @Override
    public void onDelete() {
        showDeleteDialog();
    }

    @Override
    public void onOpenFile() {
        GifModel gif = gifs.get(position);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider",
                        new File(gif.getPath())) :
                Uri.fromFile(new File(gif.getPath()));
        intent.setDataAndType(uri, "image/*");
        // Lets the receiving app read the content URI without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        optionsDialog.dismiss();
    }

    public void setKeyboardListener(MainTabsFragment.OnHideKeyboardListener listener) {
        keyboardListener = listener;
    }

    @Override
    public void onShare() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(getContext(), "com.editor.video.videomaker.std.provider",
                        new File(gifs.get(position).getPath())) :
                Uri.fromFile(new File(gifs.get(position).getPath()));
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // A chooser lets the user pick the target app for the ACTION_SEND intent.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
        optionsDialog.dismiss();
    }

    @Override
    public void onDetail() {
        final GifModel gif = gifs.get(position);
        final DetailDialog infoDialog = new DetailDialog(getContext());
        infoDialog.setOnConfirmListener(v -> onInfoClose(infoDialog, v));

        View rootView = infoDialog.getView();
        TextView viewById = rootView.findViewById(R.id.tvSize);
        TextView titelApp = rootView.findViewById(R.id.tvTitle);
        TextView tvFileName = rootView.findViewById(R.id.tvFilePath);
        TextView tvDuration = (TextView) rootView.findViewById(R.id.tvDuaration);
        TextView tvDateTime = (TextView) rootView.findViewById(R.id.tvDateTime);

        titelApp.setText(getResources().getString(R.string.title_audio) + ": " + gif.getTitle());
        // The duration row is hidden; title, size, path and modified date are filled in.
        tvDuration.setVisibility(View.GONE);
        viewById.setText(getString(R.string.size) + ": " + MediaUtils.formatSize(gif.getSize()));
        tvFileName.setText(getResources().getString(R.string.path) + ": " + gif.getPath());
        // The modified date is passed as a string and formatted with the pattern dd/MM/yyyy
        // HH:mm:ss.
        tvDateTime.setText(getString(R.string.date_time) + ": " + MediaUtils.formatDate(String.valueOf(gif.getDateModified()), "dd/MM/yyyy HH:mm:ss"));
        optionsDialog.dismiss();
    }

    private static void onInfoClose(DetailDialog infoDialog, View v) {
        infoDialog.dismiss();
    }

    @Override
    public void onRename(String oldPath, String newPath) {
        // renameGif receives the first argument and uses it as the new base name.
        renameGif(oldPath);
    }

    private boolean renameFile(File from, File to) {
        // Short-circuit order means renameTo is only tried when both the parent directory and the
        // source exist; getParentFile returns null for a path with no parent, which would throw
        // here.
        return from.getParentFile().exists() && from.exists() && from.renameTo(to);
    }

    private void renameGif(String name) {
        GifModel gif = gifs.get(position);
        // Strips "title + extension" from the path to leave the folder; if getExtension returns
        // ".gif", then /sd/Gif/cat.gif with title cat leaves /sd/Gif/, and the name dog gives
        // /sd/Gif/dog.gif. replace removes every occurrence of that text.
        String path = gif.getPath().replace(gif.getTitle() + MediaUtils.getExtension(gif.getPath()), "");
        File newFile = new File(path + name + MediaUtils.getExtension(gif.getPath()));
        // An existing target only shows a toast and leaves the rename dialog open, so the user can
        // choose another name.
        if (!newFile.exists()) {
            GifRepository.renameImage(name, MediaUtils.getExtension(gif.getPath()), gif, getContext(), newFile.getAbsolutePath());
            // The database row is given the new path and title before the reload, so the reloaded
            // list shows the new name.
            MediaDatabaseHelper.getInstance(getContext()).updatePathAndTitle(newFile.getAbsolutePath(), name, Integer.parseInt(gif.getId()));
            refreshList();
            dismissRenameDialog();
        } else {
            ToastHelper.makeText(getContext(), getString(R.string.name_file_exist), ToastHelper.DURATION, 3).show();
        }
    }

    private void dismissRenameDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onCancel() {
        dismissRenameDialog();
    }

    @Override
    public void onNameEmpty() {
        // Shown when the entered name is empty.
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_empty), ToastHelper.DURATION, 3).show();
    }

    @Override
    public void onFinish() {
        // Shown when the entered name contains a character that is not allowed.
        ToastHelper.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), ToastHelper.DURATION, 3).show();
    }

    private void notifyAdapter() {
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guards the switch, which would throw a NullPointerException on a null action string.
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "clear_action_mode":
                        // No active mode means there is nothing to end.
                        if (actionMode == null)
                            return;
                        actionMode.finish();
                        break;
                    case "update_choose_sort_order":
                        // Falls back to 3 when the extra is missing, then reloads the list.
                        sortOrder = intent.getIntExtra("current_sort_order", 3);
                        refreshList();
                        break;
                }
            }
        }
    };

    /**
     * Reads the GIF rows off the main thread, then refills both lists and tells the adapter on
     * it, in onPostExecute.
     */
    private class LoadGifsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the background thread and read in onPostExecute on the main thread; AsyncTask
         * makes the background result visible there.
         */
        private List<GifModel> loaded;

        @Override
        protected Void doInBackground(Void... params) {
            return loadInBackground(params);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            onLoadFinished(aVoid);
        }

        protected Void loadInBackground(Void... params) {
            // The database query runs off the main thread.
            loaded = database.getGifList();
            return null;
        }

        protected void onLoadFinished(Void data) {
            super.onPostExecute(data);
            // Both lists are refilled in place and gifs is copied from allGifs, so any filter
            // applied through filterGifs is dropped after a reload.
            allGifs.clear();
            allGifs.addAll(loaded);
            gifs.clear();
            gifs.addAll(allGifs);
            progressBar.setVisibility(View.GONE);
            updateEmptyView();
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyView() {
        // The empty message shows only when the list has no items.
        if (gifs.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void confirmDeleteSelected(ActionMode actionMode) {
        // Nothing selected means no confirmation dialog.
        if (selectedGifs.size() == 0)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getResources().getString(R.string.delete_this_record));
        builder.setNegativeButton(android.R.string.no, (dialog, which) -> dismissSelectionDialog(dialog, which));
        builder.setPositiveButton(android.R.string.yes, (dialog, which) -> deleteSelected(actionMode, dialog, which));
        builder.create().show();
    }

    private static void dismissSelectionDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * After deletion, finishing the mode runs onDestroyActionMode, which clears selectedGifs and
     * the item flags.
     */
    private void deleteSelected(ActionMode actionMode, DialogInterface dialog, int which) {
        deleteSelectedGifs();
        inActionMode = false;
        allSelected = false;
        adapter.notifyDataSetChanged();
        actionMode.finish();
    }

    private void deleteSelectedGifs() {
        if (selectedGifs.size() != 0) {
            for (GifModel gif : selectedGifs) {
                // Decremented once per deleted GIF, so 3 selected items bring the count from 3 to
                // 0 and updateTitle sets "0".
                selectedCount--;
                new File(gif.getPath()).delete();
                MediaScanner.scanFile(getContext(), gif.getPath());
                MediaDatabaseHelper.getInstance(getContext()).deleteById(Integer.parseInt(gif.getId()));
            }
            refreshList();
            updateTitle();
            notifyAdapter();
            // Tells other receivers of "update_delete_video" that files were removed.
            getContext().sendBroadcast(new Intent("update_delete_video"));
        }
    }

    public void updateTitle() {
        if (selectedCount == 0) {
            actionMode.setTitle("0");
        } else {
            actionMode.setTitle(selectedCount + "");
        }
    }

    /**
     * The contains checks keep selectedGifs free of duplicates and selectedCount in step; checking
     * an item already listed changes nothing. contains and remove rely on GifModel's equals.
     */
    public void onItemCheck(View view, int position) {
        CheckBox checkBox = (CheckBox) view;
        if (checkBox.isChecked()) {
            if (!selectedGifs.contains(gifs.get(position))) {
                selectedGifs.add(gifs.get(position));
                selectedCount++;
                updateTitle();
            }
        } else {
            if (selectedGifs.contains(gifs.get(position))) {
                selectedGifs.remove(gifs.get(position));
                selectedCount--;
                updateTitle();
            }
        }
    }

    @Override
    public void onSetRingtone() {
    }

    public void filterGifs(String query) {
        // Builds a new filtered list from allGifs and gives it to the adapter.
        gifs = MediaUtils.filterByName(allGifs, query);
        adapter.setGifList(gifs);
    }

    public static GifListFragment newInstance() {
        // No arguments are stored; the empty bundle only satisfies setArguments.
        Bundle args = new Bundle();
        GifListFragment fragment = new GifListFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
