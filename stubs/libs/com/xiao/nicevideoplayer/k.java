// Stand-in for the NiceVideoPlayer library's controller: only the listener TrimVideoFragment
// implements.
package com.xiao.nicevideoplayer;

public class k {
    public interface a_2 {
        void k();

        void n();

        void o();

        void q();
    }
}
