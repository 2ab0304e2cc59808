/*
 * Shows a reorderable list of VideoModel entries, each row with a name, a formatted size, a
 * duration and a sort handle. Touching the handle reports the row's holder to TouchListener. The
 * SelectionListener callbacks onSelect and onCheckSelect then remove or swap entries in the shared
 * videos list. After each change the whole list goes to VideoListListener.onVideosLoaded before
 * RecyclerView is notified, so the listener sees the list the adapter is about to display.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.videoeditorv2.listener.SelectionListener;
import com.dallavan.videoeditorv2.listener.VideoListListener;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editormv.video.vhai.std.R;

import java.util.Collections;
import java.util.List;

public class SortAudioAdapter extends RecyclerView.Adapter<SortAudioAdapter.SortAudioViewHolder> implements SelectionListener {

    private Context context;
    private TouchListener listener;
    private VideoListListener listUpdater;
    /**
     * This is the caller's own list, assigned without copying, so removals and swaps made here
     * change it for the caller too.
     */
    private List<VideoModel> videos;

    public interface TouchListener {
        void onItemTouched(RecyclerView.ViewHolder viewHolder);
    }

    public SortAudioAdapter(List<VideoModel> videos, Context context, TouchListener listener, VideoListListener listUpdater) {
        this.videos = videos;
        this.context = context;
        this.listener = listener;
        this.listUpdater = listUpdater;
    }

    @NonNull
    @Override
    public SortAudioViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the list, so layout params from the item's root in the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sort_audio, parent, false);
        return new SortAudioViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SortAudioViewHolder holder, int position) {
        VideoModel music = videos.get(position);
        holder.nameView.setText(music.getName());
        // The view named for the artist shows the file size.
        holder.artistView.setText(MediaUtils.formatSize(music.getSize()));
        // getDuration() gives the milliseconds as text.
        holder.durationView.setText(MediaUtils.formatDuration(Long.parseLong(music.getDuration())));
        // Pressing the sort handle starts a drag of this item
        holder.sortIcon.setOnTouchListener((view, event) -> {
            if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                listener.onItemTouched(holder);
            }
            // Returning false leaves the touch unconsumed, so the icon's normal touch handling
            // still runs.
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onSelect(int position) {
        // position must lie in 0..size-1, or List.remove throws IndexOutOfBoundsException.
        videos.remove(position);
        listUpdater.onVideosLoaded(videos);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onCheckSelect(int from_position, int to_position) {
        // This swaps rather than shifts: moving 0 to 1 in [A, B, C] gives [B, A, C], the same
        // result as a one-step move, which notifyItemMoved then animates.
        Collections.swap(videos, from_position, to_position);
        listUpdater.onVideosLoaded(videos);
        notifyItemMoved(from_position, to_position);
        // The move is always reported as accepted.
        return true;
    }

    public class SortAudioViewHolder extends RecyclerView.ViewHolder {
        private ImageView sortIcon;
        private TextView nameView;
        private TextView artistView;
        private TextView durationView;

        public SortAudioViewHolder(View itemView) {
            super(itemView);
            sortIcon = itemView.findViewById(R.id.iv_sort);
            nameView = itemView.findViewById(R.id.name_song);
            artistView = itemView.findViewById(R.id.name_artist);
            durationView = itemView.findViewById(R.id.duration);
        }
    }
}
