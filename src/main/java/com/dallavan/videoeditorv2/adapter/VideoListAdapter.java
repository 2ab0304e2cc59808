/*
 * Displays a plain list of videos, each row showing a name, one text combining size and duration,
 * and a thumbnail that Glide loads from the file path. Every row click, long click and more-button
 * click goes to ItemActionListener with the row's adapter position, and the adapter keeps no
 * selection state of its own. The selectionMode flag, fixed at construction, is used only to
 * decide whether the more button shows.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {

    private List<VideoModel> videos;
    private ItemActionListener listener;
    private Context context;
    private boolean selectionMode;

    public interface ItemActionListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
        void onMoreClick(int position);
    }

    /**
     * context must stay valid for Glide loads. selectionMode has no setter, so showing or hiding
     * the more button takes a new adapter.
     */
    public VideoListAdapter(List<VideoModel> videos, ItemActionListener listener, Context context, boolean selectionMode) {
        this.videos = videos;
        this.listener = listener;
        this.context = context;
        this.selectionMode = selectionMode;
    }

    /**
     * The caller's list is adopted by reference and every row is redrawn, so later edits to that
     * list show after the next notify call.
     */
    public void updateVideos(List<VideoModel> videos) {
        this.videos = new ArrayList<>();
        this.videos = videos;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        VideoModel video = videos.get(position);
        holder.titleView.setText(video.getName());
        // Five spaces separate size and duration inside the single TextView; a duration that is
        // not integer text makes parseLong throw NumberFormatException.
        holder.timeView.setText(MediaUtils.formatSize(video.getSize()) + "     " + MediaUtils.formatDuration(Long.parseLong(video.getDuration())));
        Glide.with(context)
                .load(Uri.fromFile(new File(video.getPath())))
                .into(holder.thumbnail);
        // The more button is visible only in selection mode, and visibility is set on every bind
        // because holders are recycled.
        if (selectionMode) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView timeView;
        private ImageView thumbnail;
        private CheckBox checkBox;
        private ImageView moreButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_name);
            timeView = itemView.findViewById(R.id.tv_time);
            thumbnail = itemView.findViewById(R.id.iv_thumb);
            moreButton = itemView.findViewById(R.id.iv_more);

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
         * getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
         * or a data change awaits layout, so listeners must check for it before indexing.
         */
        private void onItemClicked(View view) {
            listener.onItemClick(getAdapterPosition());
        }

        private boolean onItemLongClicked(View view) {
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClicked(View view) {
            listener.onMoreClick(getAdapterPosition());
        }

    }
}
