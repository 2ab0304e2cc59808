/*
 * Fills the left list of the yalantis multiselection library with video rows and reports taps to a
 * GallerySelectListener. onCreateViewHolder and onBindViewHolder forward to createHolder and
 * bindHolder. The row's widgets are filled by VideoViewHolder.bindView, which this adapter shares
 * with MultiSelectGalleryAdapter.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.videoeditorv2.listener.GallerySelectListener;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editormv.video.vhai.std.R;

public class GalleryAdapter extends com.yalantis.multiselection.lib.adapter.BaseLeftAdapter<VideoModel> {

    private GallerySelectListener listener;
    private Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((VideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public GalleryAdapter(Context context, GallerySelectListener listener) {
        // The base class receives the item class, and the VideoModel type argument means getItemAt
        // yields a VideoModel with no cast.
        super(VideoModel.class);
        this.context = context;
        this.listener = listener;
    }
    public VideoViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, viewGroup, false);
        return new VideoViewHolder(view);
    }

    public void bindHolder(@NonNull VideoViewHolder holder, int position) {
        // The base class binds first, then the row is filled, and a new click listener replaces
        // the one a recycled view had.
        super.onBindViewHolder(holder,position);
        VideoViewHolder.bindView(context,holder, getItemAt(position));
        holder.itemView.setOnClickListener(view -> onItemClick(holder,view));
    }

    private void onItemClick(@NonNull VideoViewHolder holder, View view) {
        view.setPressed(true);
        // The pressed look stays for 200 ms before the listener is told. The position is read only
        // after that delay, so it follows any move in that time and can be
        // RecyclerView.NO_POSITION if the item was removed meanwhile.
        view.postDelayed(() -> onItemSelected(view, holder), 200);
    }

    private void onItemSelected(View view, @NonNull VideoViewHolder holder) {
        view.setPressed(false);
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setListener(GallerySelectListener listener) {
        this.listener = listener;
    }

}
