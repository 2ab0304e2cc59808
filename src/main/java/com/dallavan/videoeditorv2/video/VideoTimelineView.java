package com.dallavan.videoeditorv2.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Strip of frames of a video with a left and a right trim marker. The markers are fractions
 * 0..1 of the video length (in ms) and are dragged by touch; the listener gets each move.
 */
public class VideoTimelineView extends View {
    public interface OnProgressChangeListener {
        /** position: the dragged marker's place in the video, in ms. */
        void onProgressChanged(boolean left, long position);
    }

    private final Paint handlePaint = new Paint();
    private final Paint shadePaint = new Paint();
    /**
     * This is 12dp in pixels. The track is inset by it on each side, so markers at 0 and 1 keep
     * their handles on screen.
     */
    private final float handleWidth;
    private final Rect src = new Rect();
    private final RectF dst = new RectF();
    private String videoPath;
    private long videoLength;
    private float leftProgress;
    /**
     * Markers start at both ends, selecting the whole video. Touch handling keeps 0 <= left <=
     * right <= 1.
     */
    private float rightProgress = 1f;
    private boolean dragging;
    private boolean draggingLeft;
    private OnProgressChangeListener listener;
    private Bitmap[] frames;
    /** Bumped on each new load, so frames of an older load are dropped. */
    private volatile int loadId;

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * getResources().getDisplayMetrics().density;
        handlePaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    /** Length of the video in ms; 0 if the file could not be read. */
    public long getVideoLength() {
        return videoLength;
    }

    /** Forgets the video and its frames and puts the markers back at both ends. */
    public void reset() {
        loadId++;
        videoPath = null;
        videoLength = 0;
        frames = null;
        leftProgress = 0f;
        rightProgress = 1f;
        invalidate();
    }

    public void setVideoPath(String path) {
        videoPath = path;
        // Cleared first so a failed read leaves 0 rather than the previous video's length.
        videoLength = 0;
        try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
            retriever.setDataSource(path);
            // A missing duration makes parseLong throw, which the catch below absorbs.
            videoLength = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            // Unreadable file or no duration: the length stays 0 and callers reject the file.
        }
        // May run before the view has a size; onSizeChanged loads again once it has one.
        loadFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The frame count depends on the size, so a new size fetches a fresh set.
        loadFrames();
    }

    private float trackWidth() {
        // Width between the two handles; marker fractions 0..1 map onto it.
        return getWidth() - 2 * handleWidth;
    }

    /** Fetches as many roughly square frames as fit, on a worker thread. */
    private void loadFrames() {
        // Bumped before the early return, so frames of an older load are dropped even when nothing
        // new loads.
        final int id = ++loadId;
        frames = null;
        if (videoPath == null || videoLength <= 0 || getHeight() <= 0 || trackWidth() <= 0) {
            return;
        }
        // One slot per view height of track, at least 1. For example, a 900px track 100px high
        // gives 9 frames.
        final int count = Math.max(1, Math.round(trackWidth() / getHeight()));
        // Copied so the worker keeps using this load's video even if the fields change.
        final String path = videoPath;
        final long length = videoLength;
        frames = new Bitmap[count];
        new Thread(() -> {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(path);
                // Stops early once a newer load has started.
                for (int i = 0; i < count && id == loadId; i++) {
                    // A 10 s video in 5 slots takes slot 0 at 1,000,000 µs and slot 4 at 9,000,000
                    // µs. CLOSEST_SYNC takes the nearest keyframe.
                    final int index = i;
                    // Middle of each slot, in microseconds.
                    final Bitmap frame = retriever.getFrameAtTime((length * 1000 * (2 * i + 1)) / (2 * count),
                            MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // The frame is stored on the UI thread. While the id is unchanged, frames is
                    // still the array this load created.
                    post(() -> {
                        if (id == loadId && frame != null) {
                            frames[index] = frame;
                            invalidate();
                        }
                    });
                }
            } catch (Exception e) {
                // No frames: the strip stays empty, the markers still work.
            }
        }).start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float start = handleWidth;
        float end = getWidth() - handleWidth;
        if (frames != null) {
            // The slot count matches the load's, so each frame stays in its own slot.
            float slot = trackWidth() / frames.length;
            for (int i = 0; i < frames.length; i++) {
                Bitmap frame = frames[i];
                if (frame == null) {
                    continue;
                }
                dst.set(start + i * slot, 0, start + (i + 1) * slot, height);
                // Cropped to the slot's shape instead of stretched.
                cropToShape(frame, dst.width() / dst.height());
                canvas.drawBitmap(frame, src, dst, null);
            }
        }
        // Marker pixels are the fraction times the track width, offset by the left handle.
        float leftX = start + leftProgress * trackWidth();
        float rightX = start + rightProgress * trackWidth();
        // Shades the parts outside the selection.
        canvas.drawRect(start, 0, leftX, height, shadePaint);
        canvas.drawRect(rightX, 0, end, height, shadePaint);
        float border = handleWidth / 4;
        // Bars a quarter handle thick join the markers along the top and bottom.
        canvas.drawRect(leftX, 0, rightX, border, handlePaint);
        canvas.drawRect(leftX, height - border, rightX, height, handlePaint);
        // Handles sit outside the selection: the left one ends at leftX, the right one starts at
        // rightX.
        canvas.drawRect(leftX - handleWidth, 0, leftX, height, handlePaint);
        canvas.drawRect(rightX, 0, rightX + handleWidth, height, handlePaint);
    }

    /** Sets src to the centre part of the frame that has the given width/height ratio. */
    private void cropToShape(Bitmap frame, float ratio) {
        int w = frame.getWidth();
        int h = frame.getHeight();
        // For a frame wider than the slot, the full height is kept and the sides are trimmed. For
        // example, 1920x1080 into a square slot keeps 1080x1080 from x = 420.
        if (w > h * ratio) {
            int cw = Math.round(h * ratio);
            src.set((w - cw) / 2, 0, (w + cw) / 2, h);
        } else {
            // For a taller frame, the full width is kept and the top and bottom are trimmed.
            int ch = Math.round(w / ratio);
            src.set(0, (h - ch) / 2, w, (h + ch) / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float leftX = handleWidth + leftProgress * trackWidth();
        float rightX = handleWidth + rightProgress * trackWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float toLeft = Math.abs(x - leftX);
                float toRight = Math.abs(x - rightX);
                // With no video, or a touch more than two handle widths from both markers, the
                // touch is declined so the parent can take it.
                if (videoLength <= 0 || Math.min(toLeft, toRight) > 2 * handleWidth) {
                    return false;
                }
                // The nearer marker; when they meet, the side of the touch decides.
                draggingLeft = toLeft < toRight || (toLeft == toRight && x <= leftX);
                dragging = true;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                // Touch x is mapped back to a fraction and clamped to the track ends.
                float progress = Math.max(0f, Math.min(1f, (x - handleWidth) / trackWidth()));
                if (draggingLeft) {
                    // A marker cannot pass the other, which keeps left <= right.
                    leftProgress = Math.min(progress, rightProgress);
                } else {
                    rightProgress = Math.max(progress, leftProgress);
                }
                invalidate();
                if (listener != null) {
                    // For example, 0.25 of a 60000 ms video reports 15000.
                    listener.onProgressChanged(draggingLeft, (long) ((draggingLeft ? leftProgress : rightProgress) * videoLength));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean wasDragging = dragging;
                dragging = false;
                // Consumed only if a drag was running.
                return wasDragging;
            default:
                return dragging;
        }
    }
}
