package com.dallavan.videoeditorv2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Declared by VideoToMp3Fragment but never used: the trim range is set on VideoTimelineView.
 */
public class RangeSeekBar extends View {
    /**
     * The two-argument constructor is the one used when the view is inflated from a layout.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
