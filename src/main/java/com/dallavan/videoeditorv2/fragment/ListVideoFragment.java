/*
 * Lists videos for one of HomeFragment's three actions and opens the matching screen when one is
 * picked. initViews builds the adapter over displayedVideos, reads the saved sort order and calls
 * loadVideos. loadVideos' AsyncTask gets the videos off the main thread, then refills both
 * allVideos (the full set) and displayedVideos (what the list shows). Typing in the toolbar's
 * search view narrows displayedVideos by name, and choosing a sort item saves the order and
 * reloads. A tap either sends the path back to the merger by broadcast or goes through openVideo,
 * where the edit action first runs an ffmpeg probe and opens TrimVideoFragment from its output.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallavan.videoeditorv2.activity.MainActivity;
import com.dallavan.videoeditorv2.adapter.VideoListAdapter;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.AppPreferences;
import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;

import java.util.ArrayList;
import java.util.List;

public class ListVideoFragment extends BaseFragment implements VideoListAdapter.ItemActionListener {
    private VideoListAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private String[] titles;
    private MenuItem[] sortMenuItems;
    private ProgressBar progressBar;
    private SearchView searchView;
    private com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg;
    private String resolution;
    private List<VideoModel> displayedVideos = new ArrayList();
    private List<VideoModel> allVideos = new ArrayList();
    private boolean enabled = true;
    /**
     * The action number from "actrion", set in setupToolbar: 0 edit, 1 speed, 2 MP3, as in
     * HomeFragment's constants.
     */
    private int action = 0;
    /**
     * Sort index shared with the menu and the saved "choose_sort_order" value: 0 A–Z, 1 Z–A, 2
     * date ascending, 3 date descending (the default).
     */
    private int sortOrder = 3;
    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears focus, which drops the keyboard, only when the broadcast is "close_keyboard"
            // and setupSearch has already found the search view.
            if (intent != null && intent.getAction() != null && "close_keyboard".equals(intent.getAction()) && ListVideoFragment.this.searchView != null) {
                ListVideoFragment.this.searchView.clearFocus();
            }
        }
    };

    public static ListVideoFragment newInstance(Bundle bundle) {
        ListVideoFragment videoFragment = new ListVideoFragment();
        videoFragment.setArguments(bundle);
        return videoFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_video;
    }

    @Override
    public void initViews() {
        // Paired with unregisterReceiver in onDestroyView, as this runs again with each new view;
        // registering without unregistering leaks the fragment through the context.
        getContext().registerReceiver(this.keyboardReceiver, new IntentFilter("close_keyboard"));
        this.ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(getContext());
        // A fresh list for each view, and the adapter is built on it, so the loader's later
        // clear/addAll calls show up after notifyDataSetChanged.
        this.displayedVideos = new ArrayList();
        this.adapter = new VideoListAdapter(this.displayedVideos, this, getContext(), false);
        this.progressBar = (ProgressBar) findView(R.id.progressbar);
        this.emptyText = (TextView) findView(R.id.tv_no_video);
        this.recyclerView = (RecyclerView) findView(R.id.recycle_view);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recyclerView.setAdapter(this.adapter);
        // Read before the first load, which sorts by it.
        this.sortOrder = AppPreferences.getInstance().getWithDefault("choose_sort_order", Integer.class, 3);
        loadVideos();
    }

    private void filterVideos(String query) {
        try {
            // The filter result replaces displayedVideos, so the loader's clear/addAll
            // later acts on that list rather than on the adapter's first one; updateVideos passes
            // the new list to the adapter.
            displayedVideos = MediaUtils.filterByName(allVideos, query);
            adapter.updateVideos(displayedVideos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try {
            // Wrapped in try because unregistering a receiver that is not registered throws
            // IllegalArgumentException; the error is only logged.
            getContext().unregisterReceiver(this.keyboardReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    @Override
    public void setupToolbar() {
        super.setupToolbar();
        // A missing key gives 0, the edit action. The value indexes titles below, so anything
        // outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        this.action = getArguments().getInt("actrion", 0);
        Logger.log("actionnnnnnnnnn " + this.action);
        String[] titles = new String[]{getString(R.string.video_editor), getString(R.string.speed), getString(R.string.video_to_mp3)};
        getToolbar().setTitle(titles[this.action]);
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(view -> ListVideoFragment.this.onNavigationClick(view));
        // Clearing first keeps a second call from adding the menu items twice.
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_font_family_body_2_material);
        // Both steps need the menu just inflated: search looks up item_search, and the sort setup
        // looks up the four sort items.
        setupSearch(getToolbar());
        setupSortMenu();
    }

    private void onNavigationClick(View view) {
        MediaUtils.hideKeyboard(getActivity());
        getFragmentManager().popBackStack();
    }

    private void setupSearch(Toolbar toolbar) {
        // getActionView must return a SearchView for item_search, or the cast throws.
        this.searchView = (SearchView) toolbar.getMenu().findItem(R.id.item_search).getActionView();
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing more, since each keystroke already filters; returning
                // true marks the query as handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ListVideoFragment.this.filterVideos(newText);
                return true;
            }
        });
    }

    private void setupSortMenu() {
        // Reads the saved value directly, not the sortOrder field. It indexes sortMenuItems, whose
        // order matches applySort's numbers, e.g. the default 3 checks item_date_descending.
        int i = AppPreferences.getInstance().getWithDefault("choose_sort_order", Integer.class, 3);
        // Group 0 is made exclusively checkable, so checking one sort item unchecks the others.
        getToolbar().getMenu().setGroupCheckable(0, true, true);
        MenuItem itemAtoZ = getToolbar().getMenu().findItem(R.id.item_a_z);
        MenuItem itemDateAsc = getToolbar().getMenu().findItem(R.id.item_date_ascending);
        MenuItem itemDateDesc = getToolbar().getMenu().findItem(R.id.item_date_descending);
        MenuItem itemZtoA = getToolbar().getMenu().findItem(R.id.item_z_a);
        this.sortMenuItems = new MenuItem[]{itemAtoZ, itemZtoA, itemDateAsc, itemDateDesc};
        this.sortMenuItems[i].setChecked(true);
        itemAtoZ.setOnMenuItemClickListener(menuItem -> ListVideoFragment.this.onSortAzClicked(menuItem));
        itemZtoA.setOnMenuItemClickListener(menuItem -> ListVideoFragment.this.onSortZaClicked(menuItem));
        itemDateAsc.setOnMenuItemClickListener(menuItem -> ListVideoFragment.this.onSortDateAscClicked(menuItem));
        itemDateDesc.setOnMenuItemClickListener(menuItem -> ListVideoFragment.this.onSortDateDescClicked(menuItem));
    }

    private boolean onSortAzClicked(MenuItem menuItem) {
        return applySort(0, menuItem);
    }

    private boolean onSortZaClicked(MenuItem menuItem) {
        return applySort(1, menuItem);
    }

    private boolean onSortDateAscClicked(MenuItem menuItem) {
        return applySort(2, menuItem);
    }

    private boolean onSortDateDescClicked(MenuItem menuItem) {
        return applySort(3, menuItem);
    }

    private boolean applySort(int sortType, @NonNull MenuItem item) {
        // Set before loadVideos, which passes it to MediaUtils. When a "list_video" argument is
        // present, the given list is used as is and the order has no effect.
        this.sortOrder = sortType;
        this.progressBar.setVisibility(View.VISIBLE);
        loadVideos();
        item.setChecked(true);
        // Saved so the next list screen starts with this order, through initViews and
        // setupSortMenu.
        AppPreferences.getInstance().put("choose_sort_order", sortType);
        return true;
    }

    private void updateEmptyView() {
        if (this.displayedVideos.size() == 0) {
            this.emptyText.setVisibility(View.VISIBLE);
        } else {
            this.emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * The videos are read on a worker thread; the lists are refilled and the adapter told on the
     * main thread.
     */
    private void loadVideos() {
        // Shown here as well as in applySort; onLoadFinished hides it.
        this.progressBar.setVisibility(View.VISIBLE);
        new AsyncTask<Void, Void, Void>() {
            // Carries the result from the worker thread to onPostExecute; AsyncTask runs the two
            // in that order, so onLoadFinished sees the value.
            private List<VideoModel> loaded;

            @Override
            protected Void doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onLoadFinished(aVoid);
            }

            protected Void loadInBackground(Void... params) {
                // MediaUtils gets the sort order and the "/BsVideoEditor/Speed" path; its results
                // replace everything in allVideos, on the UI thread in onLoadFinished.
                // The merger's search hands over the videos not yet picked as "list_video".
                List<VideoModel> given = getArguments().getParcelableArrayList("list_video");
                loaded = given != null ? given : MediaUtils.loadVideos(ListVideoFragment.this.getContext(), ListVideoFragment.this.sortOrder, "/BsVideoEditor/Speed", true);
                return null;
            }

            protected void onLoadFinished(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread. allVideos is cleared and refilled rather than replaced,
                // so filterVideos always filters the latest load.
                ListVideoFragment.this.allVideos.clear();
                ListVideoFragment.this.allVideos.addAll(loaded);
                // displayedVideos gets the whole set again, so a reload shows every video even
                // while a search query is typed.
                ListVideoFragment.this.displayedVideos.clear();
                ListVideoFragment.this.displayedVideos.addAll(ListVideoFragment.this.allVideos);
                ListVideoFragment.this.progressBar.setVisibility(View.GONE);
                ListVideoFragment.this.updateEmptyView();
                ListVideoFragment.this.adapter.notifyDataSetChanged();
            }
        }.execute(new Void[0]);
    }

    /**
     * Remembers the tapped row for the ffmpeg callback, which runs later and reads displayedVideos
     * at this index.
     */
    int selectedIndex = 0;

    @Override
    public void onItemClick(int index) {
        if (this.searchView != null) {
            this.searchView.clearFocus();
        }
        selectedIndex = index;
        // Opened from the merger's search: the pick goes back to the merger's list.
        if (getArguments().containsKey("list_video")) {
            // Only the path goes back, as the "model" extra of "update_choose_video"; popping
            // returns to the merger screen.
            getContext().sendBroadcast(new Intent("update_choose_video").putExtra("model", displayedVideos.get(index).getPath()));
            getFragmentManager().popBackStack();
        // Only the speed action refuses .avi; the check is a substring test on the whole path.
        } else if (action == HomeFragment.ACTION_SPEED && displayedVideos.get(index).getPath().contains(".avi")) {
            ToastHelper.makeText(getContext(), getString(R.string.not_support_this_file), ToastHelper.DURATION, 0).show();
        } else {
            openVideo(action, index);
            ((MainActivity) getActivity()).showInterstitialAd(false);
        }
    }

    @Override
    public void onMoreClick(int index) {
    }

    private void runFfmpegCommand(String[] command) {
        try {
            // The handler's callbacks arrive after execute returns. If another ffmpeg command is
            // still running, execute throws and the tap does nothing beyond the logged trace.
            this.ffmpeg.execute(command, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    Logger.log("aaaaaaaaaa");
                }

                @Override
                public void onFailure(String s) {
                    Logger.log("Failed     " + s);
                    // Given only "-i" and no output, ffmpeg prints the input's stream details and
                    // exits with an error, so the probe's result is read here in onFailure.
                    resolution = MediaUtils.parseResolution(s);
                    String scope = MediaUtils.parseScope(s);
                    // An empty resolution means the output held none, and the file is refused with
                    // a toast.
                    if (resolution.length() == 0) {
                        ToastHelper.makeText(getContext(), getString(R.string.not_support_this_file), ToastHelper.DURATION, 0).show();
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("actrion", action);
                        bundle.putString("path_video", displayedVideos.get(selectedIndex).getPath());
                        bundle.putParcelable("video_model", displayedVideos.get(selectedIndex));
                        // The first two characters of the parsed resolution are dropped before it
                        // is passed on.
                        bundle.putString("video_resolution", resolution.substring(2));
                        bundle.putString("video_scope", scope);
                        TrimVideoFragment trimFragment = TrimVideoFragment.newInstance(bundle);
                        addFragment(trimFragment);
                    }
                }

                @Override
                public void onSuccess(String s) {

                }

                @Override
                public void onProgress(String s) {

                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(int position) {
        return false;
    }

    /**
     * Only the speed and MP3 screens use this bundle. The edit case builds its own in the probe's
     * failure handler once the resolution is known. An action outside 0 to 2 matches no case, and
     * nothing opens.
     */
    private void openVideo(int action, int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("actrion", action);
        bundle.putString("path_video", this.displayedVideos.get(index).getPath());
        bundle.putParcelable("video_model", this.displayedVideos.get(index));
        switch (action) {
            case HomeFragment.ACTION_VIDEO_EDIT:
                // Only the input is named. openVideo returns before the probe finishes, and
                // TrimVideoFragment opens from the callback.
                runFfmpegCommand(new String[]{"-i", displayedVideos.get(index).getPath()});
                break;
            case HomeFragment.ACTION_SPEED:
                addFragment(SpeedFragment.newInstance(bundle));
                break;
            case HomeFragment.ACTION_MP3_CONVERT:
                addFragment(VideoToMp3Fragment.newInstance(bundle));
                break;
        }
    }
}
