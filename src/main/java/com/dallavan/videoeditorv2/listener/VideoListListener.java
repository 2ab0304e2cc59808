/*
 * Callback handed a list of VideoModel items once they are loaded.
 */
package com.dallavan.videoeditorv2.listener;

import com.dallavan.videoeditorv2.model.VideoModel;

import java.util.List;

public interface VideoListListener {
    public void onVideosLoaded(List<VideoModel> list);
}
