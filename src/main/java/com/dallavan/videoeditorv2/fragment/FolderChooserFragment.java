/*
 * Lets the user walk the folder tree from the storage roots and pick where saved videos go. The
 * list shows either the roots or, for an open folder, ".." followed by its visible subfolders in
 * name order, and a click opens a root, goes up or goes down. The chosen path, with a trailing
 * slash, is written to preferences and broadcast before the screen closes. A folder made through
 * the create dialog is opened at once.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.Intent;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallavan.videoeditorv2.dialog.CreateFolderDialog;
import com.dallavan.videoeditorv2.listener.RenameListener;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.StorageUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Picks the save folder: browses from the storage roots, can create a folder, and on choose stores
 * it as "local_save_file" and tells the settings screen.
 */
public class FolderChooserFragment extends BaseFragment implements RenameListener {
    private static final String UP = "..";
    private final List<String> names = new ArrayList<>();
    private List<String> roots;
    private ArrayAdapter<String> adapter;
    private TextView pathView;
    /** The open folder; null while the storage roots are listed. */
    private File current;
    private CreateFolderDialog createDialog;

    public static FolderChooserFragment newInstance() {
        return new FolderChooserFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_folder_chooser;
    }

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().getMenu().clear();
        getToolbar().setTitle(getString(R.string.choose_folder));
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(view -> getFragmentManager().popBackStack());
    }

    @Override
    public void initViews() {
        roots = StorageUtils.getStorageDirectories(getContext());
        if (roots.isEmpty()) {
            // Falls back to the primary external storage, so there is at least one root to show.
            roots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        pathView = (TextView) findView(R.id.tv_path);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names);
        ListView folderList = (ListView) findView(R.id.lv_folder);
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener((parent, view, position, id) -> onFolderClick(position));
        findView(R.id.btn_create_folder).setOnClickListener(view -> showCreateDialog());
        findView(R.id.btn_choose_folder).setOnClickListener(view -> chooseFolder());
        // With a single root the list of roots is skipped and that root opens directly.
        open(roots.size() == 1 ? new File(roots.get(0)) : null);
    }

    private void open(File folder) {
        current = folder;
        names.clear();
        if (folder == null) {
            names.addAll(roots);
            pathView.setText("");
        } else {
            names.add(UP);
            // listFiles returns null when the folder can't be read; then only ".." is shown.
            File[] children = folder.listFiles(File::isDirectory);
            if (children != null) {
                for (File child : children) {
                    if (!child.isHidden()) names.add(child.getName());
                }
            }
            // Sorting from index 1 keeps ".." at the top: subfolders b, A and c list as .., A, b,
            // c.
            Collections.sort(names.subList(1, names.size()), String.CASE_INSENSITIVE_ORDER);
            pathView.setText(folder.getAbsolutePath() + "/");
        }
        adapter.notifyDataSetChanged();
    }

    private void onFolderClick(int position) {
        if (current == null) {
            // While roots are listed, names holds exactly the roots, so the position picks a root
            // path.
            open(new File(names.get(position)));
        } else if (position == 0) {
            // Up from a storage root goes back to the list of roots.
            open(roots.contains(current.getAbsolutePath()) ? null : current.getParentFile());
        } else {
            open(new File(current, names.get(position)));
        }
    }

    private void showCreateDialog() {
        if (current == null) return;
        // The dialog gets the open folder's path with a trailing slash; onRename receives the full
        // path to create.
        createDialog = new CreateFolderDialog(getContext(), this, "BsVideoEditor", "", current.getAbsolutePath() + "/");
        createDialog.createDialog();
    }

    private void chooseFolder() {
        if (current == null) return;
        // The trailing slash matters because the save flow appends the file name to this path
        // directly.
        String path = current.getAbsolutePath() + "/";
        AppPreferences.getInstance().put("local_save_file", path);
        getContext().sendBroadcast(new Intent("action_choose_folder").putExtra("path_save_file", path));
        getFragmentManager().popBackStack();
    }

    @Override
    public void onRename(String name, String path) {
        File folder = new File(path);
        // An existing folder or a failing mkdirs leaves the view as it is; only a new folder that
        // was really made gets opened.
        if (folder.exists()) {
            ToastHelper.makeText(getContext(), getString(R.string.name_file_exist), ToastHelper.DURATION, 3).show();
        } else if (!folder.mkdirs()) {
            ToastHelper.makeText(getContext(), getString(R.string.can_not_create_file), ToastHelper.DURATION, 3).show();
        } else {
            open(folder);
        }
    }

    @Override
    public void onCancel() {
        // createDialog is set only in showCreateDialog, the one place that opens this dialog.
        createDialog.dismiss();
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
