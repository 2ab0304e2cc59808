// Stand-in for the FFmpegAndroid library's response handler. Every call comes on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface e {
    /** Before the command starts. */
    void a_();

    /** One line of ffmpeg's output while it runs. */
    void c(String line);

    /** The whole output, after ffmpeg exited with 0. */
    void b(String output);

    /** The whole output, after ffmpeg failed. */
    void a(String output);

    /** After b(String) or a(String). */
    void b();
}
