/*
 * Shows a pickable list of audio files with name, duration and a thumbnail, and reports the tapped
 * position through ItemClickListener. The list is the caller's object and is replaced wholesale by
 * setMusicList. Rows are built from item_music and filled in bindHolder.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicPickerAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<MusicModel> musicList;
    private ItemClickListener listener;


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MusicPickerViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public interface ItemClickListener {
        void onItemClick(int position);

    }

    public MusicPickerAdapter(Context context, List<MusicModel> musicList, ItemClickListener listener) {
        this.context = context;
        this.musicList = musicList;
        this.listener = listener;
    }

    /**
     * The given list replaces the current reference, and every row is rebound with
     * notifyDataSetChanged.
     */
    public void setMusicList(List<MusicModel> musicList) {
        this.musicList = new ArrayList<>();
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    @NonNull
    public MusicPickerViewHolder createHolder(@NonNull ViewGroup viewGroup, int position) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_music, viewGroup, false);
        return new MusicPickerViewHolder(v);
    }

    public void bindHolder(@NonNull MusicPickerViewHolder holder, int position) {
        MusicModel musicModel = musicList.get(position);

        holder.nameView.setText(musicModel.getName());
        // The duration is passed to MediaUtils.formatDuration exactly as the model stores it.
        holder.timeView.setText(MediaUtils.formatDuration(musicModel.getDuration()));

        // Glide loads from a file Uri built from the model's path and ties the request to the
        // adapter's context. Calling into on a recycled row replaces that row's earlier request.
        Glide.with(context)
                .load(Uri.fromFile(new File(musicModel.getPath())))
                .into(holder.thumbView);
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    public class MusicPickerViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, timeView;
        private ImageView thumbView;


        public MusicPickerViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            timeView = view.findViewById(R.id.tv_time);
            thumbView = view.findViewById(R.id.iv_thumb);

            // The listener is set once per holder. The position is read at tap time, so it can be
            // RecyclerView.NO_POSITION while the row is being removed.
            view.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            listener.onItemClick(getAdapterPosition());
        }
    }
}
