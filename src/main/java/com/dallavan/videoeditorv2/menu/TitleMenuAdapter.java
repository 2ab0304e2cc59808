/*
 * Renders each String item of a PowerMenu list as a row. Each row's item_title TextView shows the
 * string in black. A recycled row is reused when one is passed in, and the row then goes to the
 * base adapter's getView, whose result is returned.
 */
package com.dallavan.videoeditorv2.menu;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.editormv.video.vhai.std.R;
import com.skydoves.powermenu.MenuBaseAdapter;

public class TitleMenuAdapter extends MenuBaseAdapter<String> {
    @Override
    public View getView(int index, View view, ViewGroup parent) {
        Context context = parent.getContext();

        // A row is inflated only when the list supplies no recycled view, so the inflation cost
        // falls on first display.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.item_title_menu, parent, false);
        }

        String item = (String) getItem(index);

        TextView title = view.findViewById(R.id.item_title);

        title.setText(item);
        title.setTextColor(Color.BLACK);

        return super.getView(index, view, parent);
    }


    /**
     * The base method is not called here, so selecting an index only asks the list to redraw and
     * stores nothing in this class.
     */
    @Override
    public void setSelectedPosition(int index) {
        notifyDataSetChanged();
    }
}
