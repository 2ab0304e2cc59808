// Stand-in for the PowerMenu library: only the members this app calls. A menu of text items.
package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class PowerMenu extends CustomPowerMenu<PowerMenuItem, MenuBaseAdapter<PowerMenuItem>> {
    PowerMenu(Builder builder) {
        super(builder, builder.adapter);
    }

    public static class Builder extends MenuBuilder<PowerMenuItem, Builder> {
        private final ItemAdapter adapter = new ItemAdapter();

        public Builder(Context context) {
            super(context);
        }

        public Builder addItem(PowerMenuItem item) {
            adapter.addItem(item);
            return this;
        }

        /** Text colour. */
        public Builder setTextColor(int color) {
            adapter.textColor = color;
            return this;
        }

        /** Menu background colour. */
        public Builder setMenuColor(int color) {
            menuColor = color;
            adapter.menuColor = color;
            return this;
        }

        /** Text colour of the selected item. */
        public Builder setSelectedTextColor(int color) {
            adapter.selectedTextColor = color;
            return this;
        }

        /** Background colour of the selected item. */
        public Builder setSelectedMenuColor(int color) {
            adapter.selectedMenuColor = color;
            return this;
        }

        public Builder setOnMenuItemClickListener(OnMenuItemClickListener<PowerMenuItem> listener) {
            itemClickListener = listener;
            return this;
        }

        public PowerMenu build() {
            return new PowerMenu(this);
        }
    }

    private static class ItemAdapter extends MenuBaseAdapter<PowerMenuItem> {
        int textColor = Color.BLACK;
        int menuColor = Color.WHITE;
        int selectedTextColor = Color.BLACK;
        int selectedMenuColor = Color.WHITE;

        @Override
        public View getView(int index, View view, ViewGroup parent) {
            // Each row is a plain TextView with 12 dp of vertical and 24 dp of horizontal padding
            // (36 and 72 px at density 3). The library inflates its own item layout instead.
            TextView row = view != null ? (TextView) view : new TextView(parent.getContext());
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            row.setPadding(2 * padding, padding, 2 * padding, padding);
            PowerMenuItem item = getItem(index);
            row.setText(item.title);
            row.setTextColor(item.isSelected ? selectedTextColor : textColor);
            row.setBackgroundColor(item.isSelected ? selectedMenuColor : menuColor);
            return super.getView(index, row, parent);
        }

        @Override
        public void setSelectedPosition(int index) {
            for (int i = 0; i < getCount(); i++) {
                getItem(i).isSelected = i == index;
            }
            super.setSelectedPosition(index);
        }
    }
}
