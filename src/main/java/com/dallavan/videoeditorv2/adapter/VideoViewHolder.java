/*
 * Holds the views of an item_gallery row and fills them from a VideoModel through the static
 * bindView. Both gallery adapters create holders of this class and call bindView when binding.
 */
package com.dallavan.videoeditorv2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dallavan.videoeditorv2.model.VideoModel;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

public class VideoViewHolder extends RecyclerView.ViewHolder {

    /**
     * These fields are package-private, so code in this package can reach them directly; bindView
     * sets all of them.
     */
    TextView nameView, dateCreateView, sizeView;
    ImageView avatarView;

    public VideoViewHolder(View itemView) {
        super(itemView);
        nameView = (TextView) itemView.findViewById(R.id.name);
        avatarView = (ImageView) itemView.findViewById(R.id.avatar);
        sizeView = (TextView) itemView.findViewById(R.id.size);
        dateCreateView = (TextView) itemView.findViewById(R.id.dateCreate);
    }

    public static void bindView(Context context, VideoViewHolder holder, VideoModel mediaModel) {
        holder.nameView.setText(mediaModel.getName());
        // Duration is stored as a string and parsed here, so a null or non-numeric value throws
        // NumberFormatException during binding. The row shows size, file info and duration.
        String time = MediaUtils.formatSize(mediaModel.getSize()) + "  "+ MediaUtils.getFileInfo(mediaModel.getPath()) + "  " +MediaUtils.formatDuration(Long.parseLong(mediaModel.getDuration()));
        holder.sizeView.setText(time);

        // Glide loads the path string into the avatar view, and the request is tied to the given
        // context.
        Glide.with(context)
                .load(mediaModel.getPath())
                .into(holder.avatarView);

    }
}
