// Stand-in for the BetterVideoPlayer library's callback. Every call comes on the main thread.
package com.halilibo.bettervideoplayer;

public interface a_2 {
    /** Playback stopped. */
    void a(BetterVideoPlayer player);

    /** Playback started. */
    void b(BetterVideoPlayer player);

    /** Playback paused. */
    void c(BetterVideoPlayer player);

    /** The source is being prepared. */
    void d(BetterVideoPlayer player);

    /** The source is ready to play. */
    void e(BetterVideoPlayer player);

    /** Buffering percentage of a streamed source. */
    void a(int percent);

    void a(BetterVideoPlayer player, Exception e);

    /** Playback reached the end. */
    void f(BetterVideoPlayer player);

    /** On-screen controls shown or hidden; this stand-in has none, so it is never called. */
    void a(BetterVideoPlayer player, boolean controlsShown);

    /** The user moved the seek bar; this stand-in has none, so it is never called. */
    void a(int position, BetterVideoPlayer player);
}
