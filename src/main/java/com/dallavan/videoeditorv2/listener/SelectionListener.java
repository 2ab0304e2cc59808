/*
 * Callback that reports a selection count, plus a boolean query taking a count and a position.
 */
package com.dallavan.videoeditorv2.listener;

public interface SelectionListener {
    public void onSelect(int count);

    public boolean onCheckSelect(int count, int position);
}
