// Stand-in for the FFmpegAndroid library's response handler. Every call comes on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    /** Before the command starts. */
    public void onStart() {
    }

    /** One line of ffmpeg's output while it runs. */
    public void onProgress(String line) {
    }

    /** The whole output, after ffmpeg exited with 0. */
    public void onSuccess(String output) {
    }

    /** The whole output, after ffmpeg failed. */
    public void onFailure(String output) {
    }

    /** After onSuccess or onFailure. */
    public void onFinish() {
    }
}
