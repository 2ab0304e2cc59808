// Stand-in for the BetterVideoPlayer library's progress callback.
package com.halilibo.bettervideoplayer;

public interface BetterVideoProgressCallback {
    /** Called about every 100 ms while playing, with position and duration in ms. */
    void onVideoProgressUpdate(int position, int duration);
}
