package com.dallavan.videoeditorv2.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * VideoView that reports start, pause and seeks to a MediaListener (while handling is on) and keeps
 * a dependent view, the controller laid over it, on the video picture (same size and gravity).
 */
public class MyVideoView_Old extends VideoView {
    public interface MediaListener {
        void onStarted();

        void onProgress(long position);

        void onPaused();
    }

    private View dependentView;
    private MediaListener mediaListener;
    /**
     * On by default, so start, pause and seeks are reported until this is turned off.
     */
    private boolean handleListener = true;

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDependentView(View view) {
        dependentView = view;
    }

    public void setMediaListener(MediaListener listener) {
        mediaListener = listener;
    }

    /** With false, start, pause and seekTo are not reported (e.g. showing the first frame). */
    public void setHandleListener(boolean handle) {
        handleListener = handle;
    }

    /**
     * Both must hold; without a listener nothing is reported.
     */
    private boolean reporting() {
        return handleListener && mediaListener != null;
    }

    @Override
    public void start() {
        // Reported after super.start() returns.
        super.start();
        if (reporting()) {
            mediaListener.onStarted();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (reporting()) {
            mediaListener.onPaused();
        }
    }

    @Override
    public void seekTo(int msec) {
        super.seekTo(msec);
        if (reporting()) {
            // Reports the requested target; the seek itself completes asynchronously.
            mediaListener.onProgress(msec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is skipped so the controller is never shrunk to nothing before the video is
        // measured.
        if (dependentView == null || dependentView.getLayoutParams() == null || w == 0 || h == 0) {
            return;
        }
        // Posted: a layout change must not be requested in the middle of this layout pass.
        post(() -> {
            // The params are read when the post runs, since they may have been replaced in the
            // meantime.
            ViewGroup.LayoutParams params = dependentView.getLayoutParams();
            params.width = w;
            params.height = h;
            // Gravity is copied only when both views sit in FrameLayouts; otherwise only the size
            // follows.
            if (params instanceof FrameLayout.LayoutParams && getLayoutParams() instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) params).gravity = ((FrameLayout.LayoutParams) getLayoutParams()).gravity;
            }
            dependentView.setLayoutParams(params);
        });
    }
}
