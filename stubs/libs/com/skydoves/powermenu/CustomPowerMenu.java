// Stand-in for the PowerMenu library: only the members this app calls. The menu is a PopupWindow
// holding a ListView of the adapter's rows.
package com.skydoves.powermenu;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

public class CustomPowerMenu<T, E extends MenuBaseAdapter<T>> {
    final PopupWindow popup;

    CustomPowerMenu(MenuBuilder<T, ?> builder, E adapter) {
        ListView list = new ListView(builder.context);
        list.setAdapter(adapter);
        GradientDrawable background = new GradientDrawable();
        background.setColor(builder.menuColor);
        background.setCornerRadius(builder.radius);
        list.setBackground(background);
        list.setClipToOutline(true);
        popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setElevation(builder.shadow);
        popup.setAnimationStyle(builder.animation.style);
        list.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setSelectedPosition(position);
            if (builder.itemClickListener != null) {
                builder.itemClickListener.onItemClick(position, adapter.getItem(position));
            }
        });
        // Touches outside the menu only go to the background click listener and dismiss it. Unlike
        // the library, this stub puts no dimmed background behind the menu.
        popup.setOutsideTouchable(builder.showBackground);
        popup.setTouchInterceptor((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE && builder.showBackground
                    && builder.backgroundClickListener != null) {
                builder.backgroundClickListener.onClick(view);
            }
            return false;
        });
        if (builder.dismissListener != null) {
            popup.setOnDismissListener(builder.dismissListener::onDismissed);
        }
    }

    public static class Builder<T, E extends MenuBaseAdapter<T>>
            extends MenuBuilder<T, Builder<T, E>> {
        private final E adapter;

        public Builder(Context context, E adapter) {
            super(context);
            this.adapter = adapter;
        }

        /** Adds an item. */
        public Builder<T, E> addItem(T item) {
            adapter.addItem(item);
            return this;
        }

        /** Declared here, not in MenuBuilder: a call with a raw listener still returns Builder. */
        public Builder<T, E> setOnMenuItemClickListener(OnMenuItemClickListener<T> listener) {
            itemClickListener = listener;
            return this;
        }

        public Builder<T, E> setOnBackgroundClickListener(View.OnClickListener listener) {
            backgroundClickListener = listener;
            return this;
        }

        public CustomPowerMenu<T, E> build() {
            return new CustomPowerMenu<>(this, adapter);
        }
    }
}
