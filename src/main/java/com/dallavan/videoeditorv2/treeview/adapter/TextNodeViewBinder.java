/*
 * Shows a tree node's data as plain text: createItemView builds a new TextView and fills it with
 * String.valueOf(data), so null data appears as the text "null".
 */
package com.dallavan.videoeditorv2.treeview.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dallavan.videoeditorv2.treeview.node.TreeNode;

public class TextNodeViewBinder extends  TreeNode.NodeViewBinder<Object>{

    public TextNodeViewBinder(Context context) {
        super(context);
    }

    @Override
    public View createItemView( TreeNode node, Object data) {
        TextView tv = new TextView(context);
        tv.setText(String.valueOf(data));
        return tv;
    }

    @Override
    public void onSelectedChanged(boolean b) {

    }
}
