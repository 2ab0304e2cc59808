// Stand-in for the BetterVideoPlayer library's callback. Every call comes on the main thread.
package com.halilibo.bettervideoplayer;

public interface BetterVideoCallback {
    void onStopped(BetterVideoPlayer player);

    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    /** Buffering percentage of a streamed source. */
    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    /** On-screen controls shown or hidden; this stand-in has none, so it is never called. */
    void onToggleControls(BetterVideoPlayer player, boolean controlsShown);

    /** The user moved the seek bar; this stand-in has none, so it is never called. */
    void onSeek(int position, BetterVideoPlayer player);
}
