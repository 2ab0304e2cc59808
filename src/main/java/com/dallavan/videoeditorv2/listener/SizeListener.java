/*
 * Callback that receives a new width and height as ints.
 */
package com.dallavan.videoeditorv2.listener;

public interface SizeListener {
    public void onSizeChanged(int w, int h);
}
