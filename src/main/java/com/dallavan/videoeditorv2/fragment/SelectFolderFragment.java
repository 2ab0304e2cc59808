/*
 * Shows the device's videos in a two-pane picker, with the gallery on one side and the chosen
 * clips on the other, both driven by one MultiSelect built in initViews. The toolbar's select
 * action reads the current selection. With two or more clips, it opens MergerFragment with the
 * clips and their total duration. The search action opens ListVideoFragment with a freshly loaded
 * list that leaves out the selected clips. A receiver registered in initViews and unregistered in
 * onDestroy moves clips chosen on that screen, matched by path, from the gallery pane into the
 * selection.
 */
package com.dallavan.videoeditorv2.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallavan.videoeditorv2.adapter.GalleryAdapter;
import com.dallavan.videoeditorv2.adapter.MultiSelectGalleryAdapter;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.util.toast.ToastHelper;
import com.editormv.video.vhai.std.R;
import com.yalantis.multiselection.lib.MultiSelect;
import com.yalantis.multiselection.lib.MultiSelectBuilder;

import java.util.ArrayList;
import java.util.List;

public class SelectFolderFragment extends BaseFragment {

    public static SelectFolderFragment newInstance() {
        Bundle args = new Bundle();
        SelectFolderFragment fragment = new SelectFolderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left-pane adapter holding the unselected gallery videos. The update receiver also edits it
     * directly by index.
     */
    private GalleryAdapter videoAdapter;
    private MultiSelectGalleryAdapter selectedAdapter;
    /**
     * Refreshed from the selector before each toolbar action, so between actions it may lag behind
     * the panes.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private List<VideoModel> videos = new ArrayList<>();
    private MultiSelect<VideoModel> selector;
    private TextView noAudioText;
    private View detailsView;

    @Override
    public void setupToolbar() {
        super.setupToolbar();
        getToolbar().setNavigationIcon(com.hq.adsdk.maindafa.R.id.wrap_content);
        getToolbar().setNavigationOnClickListener(this::onBackClick);
        getToolbar().setTitle(getString(R.string.select_file));
        getToolbar().getMenu().clear();
        getToolbar().inflateMenu(com.hq.adsdk.maindafa.R.string.abc_activity_chooser_view_see_all);
        getToolbar().setOnMenuItemClickListener(this::onMenuItemClick);
    }

    private void onBackClick(View v) {
        getFragmentManager().popBackStack();
    }


    private boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_select_file:

                syncSelectedVideos();
                // Fewer than two clips cannot be merged, so one selected clip or none shows the
                // toast and nothing else happens.
                if (!(selectedVideos.size() >= 2)) {
                    ToastHelper.makeText(getContext(),
                            getString(R.string.you_need_to_have), ToastHelper.DURATION, 0).show();

                } else {
                    long  duration_video_merger  = 0;
                    // The clips' millisecond durations are summed. Clips of 3000 and 4500 give 7500.
                    for (VideoModel item_additem : selectedVideos) {
                        // Each duration string must parse as a long, or a NumberFormatException
                        // ends the handler.
                        duration_video_merger += Long.parseLong(item_additem.getDuration());
                    }
                    Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) selectedVideos);
                    bundle.putLong("duration_video_merger", duration_video_merger);
                        // This is added on top rather than replaced, and it goes on the back
                        // stack, so pressing back returns to this picker with its selection
                        // intact.
                        getFragmentManager().beginTransaction().add(R.id.view_container,
                        MergerFragment.newInstance(bundle)).addToBackStack(null).commit();
                }
                break;
            case R.id.item_search:

                // This local list shadows the field and is loaded fresh, so removing entries from
                // it leaves the gallery adapter untouched.
                List<VideoModel> videos = MediaUtils.loadVideos(getContext(), 0, null, true);
                // Leave out the videos that are already selected
                if (selector.getSelectedItems().size()>0){
                    // This also refreshes the selectedVideos field as a side effect.
                    selectedVideos = selector.getSelectedItems();
                    for (VideoModel selected : selectedVideos){
                        for (int i=0;i<videos.size();i++){
                            if(selected.getPath().equals(videos.get(i).getPath())){
                                videos.remove(videos.get(i));
                                // Only the first video with a matching path is dropped per
                                // selected clip. For example, with A and B selected and A, B, C
                                // loaded, only C is passed on.
                                break;
                            }

                        }

                    }
                }

                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) videos);
                // This uses the activity's fragment manager with slide animations for enter, exit
                // and back-stack pop.
                getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left, R.anim.animation_left_to_right, R.anim.animation_right_to_left).add(R.id.view_container,
                        ListVideoFragment.newInstance(bundle)).addToBackStack(null).commit();
                break;

       }
        return true;
    }

    public boolean syncSelectedVideos() {
        selectedVideos = selector.getSelectedItems();
        return false;
    }


    /**
     * Must run after initViews has found noAudioText and detailsView, and before builder.build(),
     * so that both adapters are attached to the selector.
     */
    private void setupList(MultiSelectBuilder<VideoModel> builder) {
        videos = MediaUtils.loadVideos(getContext(), 0, null, true);
        videoAdapter = new GalleryAdapter(getContext(), this::selectItem);
        selectedAdapter = new MultiSelectGalleryAdapter(getContext(), this::deselectItem);
        videoAdapter.setItems(videos);

        builder.withLeftAdapter(videoAdapter)
                .withRightAdapter(selectedAdapter);

        // With no videos on the device, only the empty-state text shows and the picker container
        // is hidden.
        if (videos.size() == 0) {
            noAudioText.setVisibility(View.VISIBLE);
            detailsView.setVisibility(View.GONE);

        } else {
            noAudioText.setVisibility(View.GONE);
            detailsView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * These callbacks reach selector, which is assigned only after setupList returns. They work
     * because clicks come after initViews finishes.
     */
    private void selectItem(int position) {

        selector.select(position);
    }

    private void deselectItem(int position) {
        selector.deselect(position);
    }

    @Override
    public void initViews() {
        noAudioText = (TextView) findView(R.id.tv_no_audio);
        detailsView = findView(R.id.viewDetailsSelectFolder);

        // The selector is mounted on the same container that setupList shows or hides.
        MultiSelectBuilder<VideoModel> builder = new MultiSelectBuilder<>(VideoModel.class)
                .withContext(getActivity())
                .mountOn((ViewGroup) findView(R.id.viewDetailsSelectFolder))
                .withSidebarWidth(62.0F);
        setupList(builder);
        selector = builder.build();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_choose_video");
        // Registered against the context here. The matching unregister is in onDestroy, so both
        // have to stay paired.
        getContext().registerReceiver(updateReceiver,intentFilter);
    }

    // Moves a video picked elsewhere from the gallery list into the selection
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    case "update_choose_video":
                        // The intent must carry extras holding a "model" string with the video
                        // path, because a missing extras bundle throws here.
                        String video_path =intent.getExtras().getString("model");
                        for (int i=0;i<videoAdapter.getItems().size();i++){
                           if (videoAdapter.getItems().get(i).getPath().equals(video_path)){
                               VideoModel video = videoAdapter.getItemAt(i);
                               videoAdapter.removeItemAt(i);
                               // The clip is taken out of the gallery pane by index and added to
                               // the selected pane, which mirrors a manual selection.
                               selectedAdapter.add(video,false);
                           }

                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Unregistering the receiver here stops broadcasts from reaching adapters whose views have
        // been torn down.
        getContext().unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_details_select_folder;
    }
}
