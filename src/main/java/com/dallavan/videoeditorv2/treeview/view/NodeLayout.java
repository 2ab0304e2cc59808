package com.dallavan.videoeditorv2.treeview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical container that holds a tree's rows.
 */
public class NodeLayout extends LinearLayout {

    public NodeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows stack top to bottom; a LinearLayout otherwise lays children out horizontally.
        setOrientation(VERTICAL);
    }
}
