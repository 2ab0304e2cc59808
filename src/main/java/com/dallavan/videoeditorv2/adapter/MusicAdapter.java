/*
 * Lists audio files with a date header above the first row of each day, and handles
 * multi-selection together with AudioListFragment. The fragment's inActionMode and allSelected
 * fields are shared state: bindHolder reads them and the view holder writes allSelected. Each
 * MusicModel keeps its own selected flag. Outside action mode, taps, long presses and the more
 * button go to MusicItemListener; inside it, taps and check-box changes toggle the model and call
 * the fragment's onItemChecked.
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

import com.dallavan.videoeditorv2.fragment.AudioListFragment;
import com.dallavan.videoeditorv2.model.MusicModel;
import com.dallavan.videoeditorv2.util.MediaUtils;
import com.editormv.video.vhai.std.R;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list, kept by reference, so selection flags are set on the caller's own models.
     */
    private List<MusicModel> musicList;
    private MusicItemListener listener;
    private boolean enabled;
    private AudioListFragment selectionState;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((MusicViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    public interface MusicItemListener {
        void onMoreClick(int position);

        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    public MusicAdapter(List<MusicModel> musicList, MusicItemListener listener, AudioListFragment audioListFragment, boolean enabled) {
        this.musicList = musicList;
        this.listener = listener;
        this.selectionState = audioListFragment;
        this.enabled = enabled;
    }

    /**
     * Replaces the list reference and rebinds every row.
     */
    public void setMusicList(List<MusicModel> musicList) {
        this.musicList = new ArrayList<>();
        this.musicList = musicList;
        notifyDataSetChanged();
    }

    @NonNull
    public MusicViewHolder createHolder(@NonNull ViewGroup viewGroup, int position) {
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // The argument is the view type from getItemViewType, which only returns 0 or 1. Both
        // types use the same layout; a header row differs only in what bindHolder makes visible.
        switch (position) {
            case 0:
                // Inflating against the list keeps the layout params of the item's root in the
                // XML.
                v = inflater.inflate(R.layout.item_studio_audio, viewGroup, false);
                break;
            case 1:
                v = inflater.inflate(R.layout.item_studio_audio, viewGroup, false);
                break;
            default:
                return null;
        }
        return new MusicViewHolder(v);
    }

    public void bindHolder(@NonNull MusicViewHolder holder, int position) {
        MusicModel model = musicList.get(position);
        // Set from the model before the mode check, so a recycled row shows this item's state, not
        // the last one's.
        holder.checkBox.setChecked(musicList.get(position).isSelected());
        holder.nameView.setText(model.getName());
        holder.timeView.setText(MediaUtils.formatDate(model.getDate(),"yyyy/MM/dd HH:mm:ss"));
        // The detail line reads as size, then bitrate followed by "kbps", then duration, separated
        // by two spaces, with size and duration formatted by MediaUtils.
        holder.dateTimeView.setText(MediaUtils.formatSize(model.getSize()) + "  " + model.getBitrate() + "kbps  " + MediaUtils.formatDuration(model.getDuration()));
        // Action mode swaps the more button for the check box.
        if (selectionState.inActionMode) {

            if (selectionState.allSelected) {
                holder.checkBox.setChecked(musicList.get(position).isSelected());
            }

            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreView.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.moreView.setVisibility(View.VISIBLE);
        }

        // Type 0 rows reveal the header with the day as year/month/day. Other rows hide it, which
        // also clears a header left on a recycled view.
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
        // Dates are millisecond strings; dividing by 86400000 turns them into whole UTC days since
        // the epoch. A non-numeric string throws NumberFormatException.
        long date = Long.parseLong(musicList.get(position).getDate()) / 86400000;
        long datePre = 0;

        if (position != 0) {
            datePre = Long.parseLong(musicList.get(position - 1).getDate()) / 86400000;
        }
        // For example, a previous row on day 18500 and this row on 18499 gives 1 and a header. The
        // same day gives 0 and type 1. A later day than the row above gives a negative value and
        // no header.
        long result = datePre - date;

        if (position == 0)
            return 0;

        if (result >= 1)
            return 0;
        else return 1;
    }

    @Override
    public int getItemCount() {
        return musicList.size();
    }

    /**
     * Wires a row's listeners once at creation. Each callback reads getAdapterPosition when it
     * fires, so it follows the row's current item.
     */
    public class MusicViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, timeView, dateTimeView, firstItemView;
        private ImageView moreView, thumbView;
        private CheckBox checkBox;

        public MusicViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            timeView = view.findViewById(R.id.tv_time);
            dateTimeView = view.findViewById(R.id.tv_date_time);
            thumbView = view.findViewById(R.id.iv_thumb);
            moreView = view.findViewById(R.id.iv_more);
            checkBox = view.findViewById(R.id.checkbox);
            firstItemView = view.findViewById(R.id.tv_first_item);

            checkBox.setOnCheckedChangeListener(this::onCheckedChanged);
            view.setOnClickListener(this::onItemClick);
            view.setOnLongClickListener(this::onItemLongClick);
            moreView.setOnClickListener(this::onMoreClick);
        }

        /**
         * Handles every check-box change, including those from setChecked during binding and
         * tapping, but acts only in action mode. A check sets allSelected once a full scan finds
         * every model selected; an uncheck clears it. The fragment then receives the check box and
         * the position.
         */
        private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (selectionState.inActionMode) {
                if (isChecked) {
                    musicList.get(getAdapterPosition()).setSelected(true);
                    boolean everySelected = true;
                    for (MusicModel x : musicList) {
                        if (x.isSelected() == false) everySelected = false;
                    }
                    if (everySelected == true)
                        selectionState.allSelected = true;
                } else {
                    selectionState.allSelected = false;
                    musicList.get(getAdapterPosition()).setSelected(false);
                }

                selectionState.onItemChecked(checkBox, getAdapterPosition());
            }
        }

        /**
         * A tap in action mode flips the model and copies the flag to the check box, whose change
         * listener then also runs if the box changes. Otherwise the tap goes to the listener.
         */
        private void onItemClick(View view) {
            if (selectionState.inActionMode) {

                MusicModel mediaModelHolder = musicList.get(getAdapterPosition());
                selectionState.allSelected = false;
                if (mediaModelHolder.isSelected()) {
                    mediaModelHolder.setSelected( false);
                    checkBox.setChecked(musicList.get(getAdapterPosition()).isSelected());
                } else {
                    mediaModelHolder.setSelected( true);
                    checkBox.setChecked(musicList.get(getAdapterPosition()).isSelected());
                }
                selectionState.onItemChecked(checkBox, getAdapterPosition());


            } else {
                listener.onItemClick(getAdapterPosition());
            }
            // Reached on both branches, so a tap always leaves allSelected false, overriding a
            // true set by onCheckedChanged during the same tap.
            selectionState.allSelected = false;
        }

        private boolean onItemLongClick(View view) {
            // The listener's result decides whether the long click is consumed and the ordinary
            // click is then skipped.
            return listener.onItemLongClick(getAdapterPosition());
        }

        private void onMoreClick(View view) {
            listener.onMoreClick(getAdapterPosition());
        }
    }
}
