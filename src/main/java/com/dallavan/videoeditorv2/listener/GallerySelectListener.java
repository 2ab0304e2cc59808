/*
 * Callback that receives the position of an item picked from a gallery list.
 */
package com.dallavan.videoeditorv2.listener;

public interface GallerySelectListener {
    public void onGalleryFileSelectListener(int position);
}
