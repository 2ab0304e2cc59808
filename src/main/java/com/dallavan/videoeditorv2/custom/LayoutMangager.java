package com.dallavan.videoeditorv2.custom;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical linear layout manager of the studio lists.
 */
public class LayoutMangager extends LinearLayoutManager {
    /**
     * Vertical and not reversed, as LinearLayoutManager(Context) sets it up.
     */
    public LayoutMangager(Context context) {
        super(context);
    }
}
