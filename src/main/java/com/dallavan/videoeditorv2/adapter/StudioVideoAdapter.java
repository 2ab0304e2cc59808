/*
 * Lists studio videos with a thumbnail, name, time text, size and duration, and puts a yyyy/MM/dd
 * header above the first row of each day. Selection state is split between each VideoModel's
 * selected flag and the VideoListFragment passed in, whose selectionMode and allSelected fields
 * the adapter reads and writes directly. In selection mode a row click or a checkbox change flips
 * the model's flag, updates allSelected and calls studioState.toggleSelection. Outside selection
 * mode a row click goes to StudioActionListener, and long clicks and the more button go there in
 * either mode.
 */
package com.dallavan.videoeditorv2.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallavan.videoeditorv2.fragment.VideoListFragment;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StudioVideoAdapter extends RecyclerView.Adapter<StudioVideoAdapter.StudioViewHolder> {

    private List<VideoModel> videos;
    private StudioActionListener listener;
    /**
     * The fragment serves as the Glide owner and as the holder of selectionMode and allSelected,
     * which binding and the click handlers read on every call.
     */
    private VideoListFragment studioState;
    private boolean selectionMode;

    public interface StudioActionListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
        void onMoreClick(int position);
    }

    public StudioVideoAdapter(List<VideoModel> videos,
                              StudioActionListener listener,
                              VideoListFragment studioState,
                              boolean selectionMode) {
        this.videos = videos;
        this.listener = listener;
        this.studioState = studioState;
        this.selectionMode = selectionMode;
    }

    /**
     * Keeps a reference to the given list without copying it, then redraws every row.
     */
    public void updateVideos(List<VideoModel> videos) {
        this.videos = new ArrayList<>();
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public StudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the list, so the item root's XML layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_studio_video_first_item, parent, false);
        return new StudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StudioViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        // The checkbox is restored from the model on every bind, because holders are reused across
        // rows.
        holder.checkBox.setChecked(videos.get(position).isSelected());
        holder.titleView.setText(video.getName());
        holder.timeView.setText(video.getTime());
        holder.dateView.setText(MediaUtils.formatSize(video.getSize()));
        // getDuration and getDate must hold integer text, or Long.parseLong throws
        // NumberFormatException during binding.
        holder.durationView.setText(MediaUtils.formatDuration(Long.parseLong(video.getDuration())));
        // Passing the fragment to Glide ties each load to the fragment's lifecycle; the file path
        // is loaded as a file Uri.
        Glide.with(studioState)
                .load(Uri.fromFile(new File(video.getPath())))
                .into(holder.thumbnail);
        // The checkbox and the more button swap visibility, so exactly one of them shows in either
        // mode.
        if (studioState.selectionMode) {
            if (studioState.allSelected) {
                holder.checkBox.setChecked(videos.get(position).isSelected());
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreButton.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreButton.setVisibility(View.VISIBLE);
        }
        // A date header is shown on the first item and whenever the day changes from the previous item
        long currentPositionItemHolder = Long.parseLong(videos.get(position).getDate())/(24*60*60*1000);
        long previousPositionItemHolder = 0;
        if (position != 0) {
            previousPositionItemHolder = Long.parseLong(videos.get(position - 1).getDate())/(24*60*60*1000);
        }
        // Each date is divided into a whole-day number. If the previous row is at 172800000 (day
        // 2) and this one is at 86400000 (day 1), the difference is 1 and a header shows; equal
        // days give 0 and hide it. A header between rows therefore needs the list ordered newest
        // first.
        if (position == 0 || ((previousPositionItemHolder - currentPositionItemHolder) >= 1))  {
            holder.firstItemView.setText(MediaUtils.formatDate(video.getDate(), "yyyy/MM/dd"));
            holder.firstItemView.setVisibility(View.VISIBLE);
        } else {
            // The header is hidden explicitly because a recycled holder may still show one from
            // its previous row.
            holder.firstItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class StudioViewHolder extends RecyclerView.ViewHolder {

        private TextView firstItemView;
        private TextView titleView;
        private TextView timeView;
        private TextView dateView;
        private ImageView thumbnail;
        private ImageView moreButton;
        private CheckBox checkBox;
        private TextView durationView;

        public StudioViewHolder(View itemView) {
            super(itemView);
            firstItemView = itemView.findViewById(R.id.tv_first_item);
            titleView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            dateView = itemView.findViewById(R.id.tv_date_time);
            thumbnail = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);
            checkBox = itemView.findViewById(com.karumi.dexter.R.id.checkbox);
            durationView = itemView.findViewById(R.id.tv_time1);

            checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
                onCheckedChanged(compoundButton, b);
            });

            itemView.setOnClickListener((view -> {
                onItemClicked(view);
            }));
            itemView.setOnLongClickListener((view -> {
                return onItemLongClicked(view);
            }));
            moreButton.setOnClickListener((view -> {
                onMoreClicked(view);
            }));
        }

        /**
         * Checking marks this row selected and sets allSelected only when every model is now
         * selected, as when the last of three rows gets checked. Unchecking any row clears
         * allSelected. Outside selection mode the change is ignored.
         */
        private void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if (studioState.selectionMode) {
                if (b) {
                    videos.get(getAdapterPosition()).setSelected(true);
                    boolean allSelected = true;
                    for (VideoModel videoModel : videos) {
                        if (!videoModel.isSelected()) {
                            allSelected = false;
                        }
                    }
                    if (allSelected) {
                        studioState.allSelected = true;
                    }
                } else {
                    studioState.allSelected = false;
                    videos.get(getAdapterPosition()).setSelected(false);
                }
                // This runs for both checking and unchecking, after the model's flag has been
                // updated.
                studioState.toggleSelection(checkBox, getAdapterPosition());
            }
        }

        private void onItemClicked(View view) {
            // In selection mode a click toggles the model's flag and mirrors it on the checkbox;
            // otherwise it opens the item through the listener.
            if (studioState.selectionMode) {
                VideoModel videoModel = videos.get(getAdapterPosition());
                studioState.allSelected = false;
                if (videoModel.isSelected()) {
                    videoModel.setSelected(false);
                    checkBox.setChecked(videoModel.isSelected());
                } else {
                    videoModel.setSelected(true);
                    checkBox.setChecked(videoModel.isSelected());
                }
                studioState.toggleSelection(checkBox, getAdapterPosition());
            } else {
                listener.onItemClick(getAdapterPosition());
            }
            // allSelected is cleared after every click, whichever branch ran.
            studioState.allSelected = false;
        }

        /**
         * The listener's boolean decides whether the long click is consumed.
         */
        private boolean onItemLongClicked(View view) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClicked(View view) {
            listener.onMoreClick(getAdapterPosition());
        }

    }
}
