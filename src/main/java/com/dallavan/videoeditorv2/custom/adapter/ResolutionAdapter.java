package com.dallavan.videoeditorv2.custom.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner adapter of the output resolutions, one "WIDTHxHEIGHT" label per item.
 */
public class ResolutionAdapter extends ArrayAdapter<String> {
    /**
     * resource is the item layout; items are shown in array order.
     */
    public ResolutionAdapter(Context context, int resource, String[] items) {
        super(context, resource, items);
    }
}
