/*
 * Fills the right list of the yalantis multiselection library with video rows and reports each
 * tap's position to a GallerySelectListener after a short pressed-state delay. Rows are inflated
 * from item_gallery and filled by the shared VideoViewHolder.bindView.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dallavan.videoeditorv2.listener.GallerySelectListener;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.editormv.video.vhai.std.R;

import org.jetbrains.annotations.NotNull;

/**
 * Same as GalleryAdapter, but built on the library's right-list base class.
 */
public class MultiSelectGalleryAdapter extends com.yalantis.multiselection.lib.adapter.BaseRightAdapter {
    private GallerySelectListener listener;
    private Context context;

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder holder, int i) {
        bindHolder((VideoViewHolder) holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Unlike the left adapter, this one passes no item class to the base constructor.
     */
    public MultiSelectGalleryAdapter(Context context, GallerySelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public VideoViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_gallery, viewGroup, false);
        return new VideoViewHolder(view);
    }

    public void bindHolder(@NotNull VideoViewHolder holder, int position) {
        super.onBindViewHolder(holder,position);
        // The base class is used as a raw type, so getItemAt returns an Object that is cast here;
        // an item that isn't a VideoModel throws ClassCastException.
        VideoViewHolder.bindView(context,holder, (VideoModel) getItemAt(position));
        holder.itemView.setOnClickListener(view -> onItemClick(holder,view));
    }

    private void onItemClick(@NotNull VideoViewHolder holder, View view) {
        view.setPressed(true);
        // The position is read 200 ms after the tap, so it follows any move in that time and can
        // be RecyclerView.NO_POSITION if the row is gone.
        view.postDelayed(() -> onItemSelected(view, holder), 200);
    }

    private void onItemSelected(View view, @NotNull VideoViewHolder holder) {
        view.setPressed(false);
        Log.e("xxx", " index  "+ holder.getAdapterPosition());
        listener.onGalleryFileSelectListener(holder.getAdapterPosition());
    }

    public void setListener(GallerySelectListener listener) {
        this.listener = listener;
    }
}
