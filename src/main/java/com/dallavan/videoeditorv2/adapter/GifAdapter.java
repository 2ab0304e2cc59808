/*
 * Lists GIF files with a date header above each row whose day is earlier than the row before it,
 * and handles multi-selection together with GifListFragment. The fragment's inActionMode and
 * allSelected fields are shared state: bindHolder reads them and the view holder's callbacks write
 * allSelected. Each GifModel carries its own selected flag. Outside action mode, taps, long
 * presses and the more button go to GifItemListener; inside it, taps and check-box changes toggle
 * the model and report to the fragment through onItemCheck.
 */
package com.dallavan.videoeditorv2.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallavan.videoeditorv2.fragment.GifListFragment;
import com.dallavan.videoeditorv2.model.GifModel;
import com.dallavan.videoeditorv2.util.Logger;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference rather than copied, so the selected flags set here land on the same model
     * objects the caller holds.
     */
    private List<GifModel> gifList;
    private GifItemListener listener;
    private boolean enabled;
    /**
     * The fragment whose public inActionMode and allSelected fields decide what a row shows; rows
     * also write allSelected back into it.
     */
    private GifListFragment selectionState;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((GifViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public interface GifItemListener {
        void onMoreClick(int position);

        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    public GifAdapter(List<GifModel> musicList, GifItemListener listener, GifListFragment gifListFragment, boolean enabled) {
        this.gifList = musicList;
        this.listener = listener;
        this.selectionState = gifListFragment;
        this.enabled = enabled;
    }

    /**
     * Swaps in the given list by reference and rebinds every row; no item-level change events are
     * sent.
     */
    public void setGifList(List<GifModel> musicList) {
        this.gifList = new ArrayList<>();
        this.gifList = musicList;
        notifyDataSetChanged();
    }

    @NonNull
    public GifViewHolder createHolder(@NonNull ViewGroup viewGroup, int position) {
        View v = null;
            LayoutInflater inflater =  LayoutInflater.from(viewGroup.getContext());
            v = inflater.inflate(R.layout.item_gift_studio, viewGroup, false);

        return new GifViewHolder(v);
    }

    public void bindHolder(@NonNull GifViewHolder holder, int position) {
        Logger.log("cccccccccccccccc  "+gifList.get(position).getDate());
        GifModel model = gifList.get(position);
        // Restores the check box from the model before the action-mode branch, so a recycled row
        // doesn't keep another item's check mark.
        holder.checkBox.setChecked(gifList.get(position).isSelected());
        holder.nameView.setText(model.getName());
        // The detail line joins the formatted size and MediaUtils' file info with two spaces.
        holder.dateTimeView.setText( MediaUtils.formatSize(model.getSize()) + "  " +  MediaUtils.getFileInfo(model.getPath()));
        try {
            // A new GifDrawable is decoded from the file on every bind; an unreadable file logs
            // the IOException and clears the drawable the recycled view had.
            GifDrawable gifDrawable = new GifDrawable(model.getPath());
            holder.gifView.setImageDrawable(gifDrawable);
        } catch (IOException e) {
            e.printStackTrace();
            holder.gifView.setImageDrawable(null);
        }

        // If formatting the date fails, the error is printed and the time text is not set, so a
        // recycled row can keep the previous item's time.
        try {
            holder.timeView.setText(MediaUtils.formatDate(model.getDate(),"yyyy/MM/dd HH:mm:ss"));
        }
        catch (Exception e){
            e.printStackTrace();
        }


        // In action mode a row shows the check box in place of the more button; outside action
        // mode it shows the more button.
        if (selectionState.inActionMode) {

            if (selectionState.allSelected) {
                holder.checkBox.setChecked(gifList.get(position).isSelected());
            }

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
        }

        // Uses the same test as the date-header logic: a type 0 row shows its day, formatted as
        // year/month/day, above the row, and other rows hide the header so a recycled view loses
        // it.
        if (getItemViewType(position) != 0) {
            holder.firstItemView.setVisibility(View.GONE);
        } else {
            holder.firstItemView.setVisibility(View.VISIBLE);
            holder.firstItemView.setText(MediaUtils.formatDate(model.getDate(),"yyyy/MM/dd"));
        }
    }

    // Type 0 marks the first item of a new day, which shows a date header.
    @Override
    public int getItemViewType(int position) {

        // Dates are millisecond strings parsed with Long.parseLong, so a non-numeric date throws
        // here. Dividing by 86400000 gives whole days since the epoch in UTC.
        long date = Long.parseLong(gifList.get(position).getDate()) / 86400000;
        long datePre = 0;

        if (position != 0) {
            datePre = Long.parseLong(gifList.get(position - 1).getDate()) / 86400000;
        }
        // Example: the previous item on day 19001 and this one on 19000 gives 1, so a header is
        // shown. Two items on the same day give 0 and type 1. An item on a later day than the one
        // above gives a negative result and no header.
        long result = datePre - date;

        if (position == 0)
            return 0;

        if (result >= 1)
            return 0;
        else return 1;
    }

    @Override
    public int getItemCount() {
        Logger.log("sizeeeee      "+gifList.size());
        return gifList.size();
    }

    /**
     * Holds one row's views and routes its check-box, click, long-click and more-button events.
     * Listeners are set once here and act on whichever position the holder has when the event
     * fires.
     */
    public class GifViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, timeView, dateTimeView, firstItemView;
        private ImageView moreView;
        private GifImageView gifView;
        private CheckBox checkBox;

        public GifViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            timeView = view.findViewById(R.id.tv_time);
            dateTimeView = view.findViewById(R.id.tv_date_time);
            gifView = view.findViewById(R.id.iv_thumb);
            moreView = view.findViewById(R.id.iv_more);
            checkBox = view.findViewById(R.id.checkbox);
            firstItemView = view.findViewById(R.id.tv_first_item);

            checkBox.setOnCheckedChangeListener(this::onCheckedChanged);
            view.setOnClickListener(this::onItemClick);
            view.setOnLongClickListener(this::onItemLongClick);
            moreView.setOnClickListener(this::onMoreClick);
        }

        /**
         * Runs for every check-box change, including ones made by setChecked in bindHolder and
         * onItemClick, but does anything only in action mode. Checking scans the whole list and
         * sets allSelected only when every model is selected; unchecking clears it. Either way the
         * fragment then gets the check box and the position.
         */
        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (selectionState.inActionMode) {
                if (isChecked) {
                    gifList.get(getAdapterPosition()).setSelected(true);
                    boolean everySelected = true;
                    for (GifModel x : gifList) {
                        if (x.isSelected() == false) everySelected = false;
                    }
                    if (everySelected == true)
                        selectionState.allSelected = true;
                } else {
                    selectionState.allSelected = false;
                    gifList.get(getAdapterPosition()).setSelected(false);
                }

                selectionState.onItemCheck(checkBox, getAdapterPosition());
            }
        }

        /**
         * In action mode a tap flips the model's flag and copies it to the check box. When that
         * setChecked call changes the box, onCheckedChanged also runs, so the fragment can be
         * notified from there as well as below. Outside action mode the tap goes to the listener.
         */
        private void onItemClick(View view) {
            if (selectionState.inActionMode) {

                GifModel mediaModelHolder = gifList.get(getAdapterPosition());
                selectionState.allSelected = false;
                if (mediaModelHolder.isSelected()) {
                    mediaModelHolder.setSelected(false);
                    checkBox.setChecked(gifList.get(getAdapterPosition()).isSelected());
                } else {
                    mediaModelHolder.setSelected(true);
                    checkBox.setChecked(gifList.get(getAdapterPosition()).isSelected());
                }
                selectionState.onItemCheck(checkBox, getAdapterPosition());


            } else {
                listener.onItemClick(getAdapterPosition());
            }

            // Runs on both paths, so allSelected is false after any tap, even if onCheckedChanged
            // has just set it.
            selectionState.allSelected = false;
        }

        private boolean onItemLongClick(View view) {
            // The listener's return value tells the view whether the long click was consumed.
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClick(View view) {
            listener.onMoreClick(getAdapterPosition());
        }
    }


}
