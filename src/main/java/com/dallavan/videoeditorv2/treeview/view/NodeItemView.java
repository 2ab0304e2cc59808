package com.dallavan.videoeditorv2.treeview.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One row of the tree: the node's content view, indented by its level.
 */
public class NodeItemView extends FrameLayout {
    private static final int INDENT_DP = 16;

    public NodeItemView(Context context, int level) {
        super(context);
        setPadding((int) (level * INDENT_DP * getResources().getDisplayMetrics().density), 0, 0, 0);
    }

    public void setContentView(View contentView) {
        removeAllViews();
        addView(contentView);
    }
}
