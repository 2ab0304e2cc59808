// Stand-in for the NiceVideoPlayer library: only the listener TrimVideoFragment implements.
// The app keeps an unused NiceVideoPlayer field and never creates a player.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayer {
    public interface a_2 {
        void a(long position);

        void b(long position);
    }
}
