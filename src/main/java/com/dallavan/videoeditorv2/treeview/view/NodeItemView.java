package com.dallavan.videoeditorv2.treeview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.editormv.video.vhai.std.R;

/**
 * One row of the tree: the node's content view, indented by its level, above the container
 * (R.id.node_items) that holds the rows of its children.
 */
public class NodeItemView extends LinearLayout {
    private static final int INDENT_DP = 16;
    private final LinearLayout items;

    public NodeItemView(Context context, int level) {
        super(context);
        setOrientation(VERTICAL);
        // The indent grows by 16dp per level, in pixels. For example, level 2 at density 2 gives
        // 64px.
        setPadding((int) (level * INDENT_DP * getResources().getDisplayMetrics().density), 0, 0, 0);
        items = new NodeLayout(context, null);
        items.setId(R.id.node_items);
        addView(items);
    }

    public void setContentView(View contentView) {
        // Index 0 puts the content above the children container added in the constructor.
        addView(contentView, 0);
    }
}
