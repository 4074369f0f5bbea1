/*
 * Turns a SoundFile's per-frame gains into a drawn waveform, and converts between seconds,
 * milliseconds, frames and pixels at one of five zoom levels. setSoundFile resets the zoom and
 * drops the heights, so recomputeHeights must run before a waveform is drawn, and every converter
 * needs a sound file set. The owner feeds start, end and offset through setParameters and the
 * playback pixel through setPlayback, and reads them back after a zoom, because setZoomLevel
 * rescales them. Every draw ends by calling the listener's onWaveformDraw.
 */
package com.galrovan.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Draws the frame gains of a SoundFile as a waveform: the selection [start, end) brighter than
 * the rest, and the playback position as a line. Positions are pixels at the current zoom level,
 * counted from the start of the file; the view shows them from the offset on. A zoom level is a
 * number of pixels per frame. Touches and flings go to the WaveformListener.
 */
public class WaveformView extends View {

    public interface WaveformListener {
        void onWaveformTouchStart(float x);

        void onWaveformTouchMove(float x);

        void onWaveformTouchEnd();

        void onWaveformFling(float velocityX);

        void onWaveformDraw();
    }

    /**
     * Pixels per frame; index DEFAULT_ZOOM_LEVEL (2) is one pixel per frame, index 0 is four
     * frames per pixel.
     */
    private static final double[] ZOOM_LEVELS = {0.25, 0.5, 1, 2, 4};
    private static final int DEFAULT_ZOOM_LEVEL = 2;

    private final Paint mSelectedPaint = new Paint();
    private final Paint mUnselectedPaint = new Paint();
    private final Paint mPlaybackPaint = new Paint();
    private final GestureDetector mGestureDetector;
    private WaveformListener mListener;
    private SoundFile mSoundFile;
    // Frame gains scaled to 0..1.
    private double[] mHeights;
    private int mZoomLevel = DEFAULT_ZOOM_LEVEL;
    private float mDensity = 1;
    private int mStart;
    private int mEnd;
    private int mOffset;
    /**
     * -1 equals no pixel position, so no playback line is drawn.
     */
    private int mPlaybackPos = -1;

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSelectedPaint.setColor(0xFF4FC3F7);
        mUnselectedPaint.setColor(0xFF78909C);
        mPlaybackPaint.setColor(0xFFFFEB3B);
        // Only flings are taken from the detector; onTouchEvent passes it events only once a
        // listener is set, so mListener is not null here.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mListener.onWaveformFling(velocityX);
                return true;
            }
        });
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    public boolean hasSoundFile() {
        return mSoundFile != null;
    }

    public void setSoundFile(SoundFile soundFile) {
        mSoundFile = soundFile;
        mZoomLevel = DEFAULT_ZOOM_LEVEL;
        // Heights from an earlier file are dropped: isInitialized turns false and onDraw draws no
        // bars until recomputeHeights runs.
        mHeights = null;
    }

    public boolean isInitialized() {
        return mHeights != null;
    }

    /**
     * Scales the gains against the loudest frame, each averaged with its neighbours to smooth the
     * outline. The density sizes the margins.
     */
    public void recomputeHeights(float density) {
        mDensity = density;
        int[] gains = mSoundFile.getFrameGains();
        int n = gains.length;
        // Starting at 1 keeps the divisor above zero when every gain is 0; all heights are then 0.
        double max = 1;
        for (int gain : gains) {
            max = Math.max(max, gain);
        }
        mHeights = new double[n];
        for (int i = 0; i < n; i++) {
            // Edge frames stand in for their missing neighbour: with gains 2, 8, 4 and max 8,
            // frame 0 gets (2+2+8)/24 = 0.5 and frame 1 gets (2+8+4)/24 ≈ 0.58.
            mHeights[i] = (gains[Math.max(0, i - 1)] + gains[i] + gains[Math.min(n - 1, i + 1)]) / (3 * max);
        }
    }

    private double zoom() {
        return ZOOM_LEVELS[mZoomLevel];
    }

    /**
     * E.g. 44100 samples per second over 1000 samples per frame gives 44.1 frames per second.
     */
    private double framesPerSecond() {
        return (double) mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame();
    }

    /** The pixel at the end of the file. */
    public int maxPos() {
        return (int) (mSoundFile.getNumFrames() * zoom());
    }

    public int secondsToFrames(double seconds) {
        // Adding 0.5 before the cast rounds a non-negative value to the nearest frame instead of
        // truncating it.
        return (int) (seconds * framesPerSecond() + 0.5);
    }

    public int secondsToPixels(double seconds) {
        return (int) (seconds * framesPerSecond() * zoom() + 0.5);
    }

    public double pixelsToSeconds(int pixels) {
        return pixels / (framesPerSecond() * zoom());
    }

    public int millisecsToPixels(int msecs) {
        // E.g. 1500 ms at 40 frames per second and zoom 1: 1500 * 40 / 1000 = 60 pixels.
        return (int) (msecs * framesPerSecond() * zoom() / 1000.0 + 0.5);
    }

    public int pixelsToMillisecs(int pixels) {
        // The inverse of millisecsToPixels: 60 pixels at 40 frames per second and zoom 1 is 60 *
        // 1000 / 40 = 1500 ms.
        return (int) (pixels * 1000.0 / (framesPerSecond() * zoom()) + 0.5);
    }

    public boolean canZoomIn() {
        return mZoomLevel < ZOOM_LEVELS.length - 1;
    }

    public boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    public void zoomIn() {
        if (canZoomIn()) {
            setZoomLevel(mZoomLevel + 1);
        }
    }

    public void zoomOut() {
        if (canZoomOut()) {
            setZoomLevel(mZoomLevel - 1);
        }
    }

    /**
     * Rescales start, end and offset, keeping the time at the middle of the view in place as far
     * as the file allows: the view ends no later than the file unless the whole file fits, where
     * the offset is 0. So the offset also keeps the activity's rule (middle within the file).
     */
    private void setZoomLevel(int level) {
        // Factor from the old zoom to the new one, e.g. 4 when going from 0.5 to 2 pixels per
        // frame.
        double ratio = ZOOM_LEVELS[level] / zoom();
        // Taken before mZoomLevel changes, so it is in the old level's pixels.
        int middle = mOffset + getMeasuredWidth() / 2;
        mZoomLevel = level;
        mStart = (int) (mStart * ratio);
        mEnd = (int) (mEnd * ratio);
        // E.g. width 400, offset 100, ratio 2: the middle 300 becomes 600 and the offset 400; that
        // is then capped at maxPos minus the width, and raised to 0 when the file is narrower than
        // the view.
        mOffset = Math.max(0, Math.min((int) (middle * ratio) - getMeasuredWidth() / 2, maxPos() - getMeasuredWidth()));
        invalidate();
    }

    /**
     * Only stores the values; unlike setZoomLevel it does not call invalidate.
     */
    public void setParameters(int start, int end, int offset) {
        mStart = start;
        mEnd = end;
        mOffset = offset;
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getOffset() {
        return mOffset;
    }

    /** The pixel to mark as playing, or -1 for none. */
    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mHeights != null) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            float middle = height / 2f;
            // Half-height a bar may use, leaving 4 density-scaled pixels above and below; never
            // negative on a very short view.
            float scale = Math.max(0, middle - 4 * mDensity);
            double zoom = zoom();
            for (int x = 0; x < width; x++) {
                int pos = mOffset + x;
                // A pixel covers one frame or, zoomed out, several: it shows the loudest.
                int frame = (int) (pos / zoom);
                if (frame >= mHeights.length) {
                    break;
                }
                double h = 0;
                // The Math.max keeps at least one frame when zoomed in, where (pos + 1) / zoom can
                // still fall inside the same frame; the length check stops the last pixel from
                // reading past the end.
                for (int f = frame; f < Math.max(frame + 1, (int) ((pos + 1) / zoom)) && f < mHeights.length; f++) {
                    h = Math.max(h, mHeights[f]);
                }
                // The 0.5 makes a silent frame still draw a line about one pixel tall.
                float half = (float) (h * scale) + 0.5f;
                // The selection test keeps start inclusive and end exclusive.
                canvas.drawLine(x, middle - half, x, middle + half,
                        pos >= mStart && pos < mEnd ? mSelectedPaint : mUnselectedPaint);
                if (pos == mPlaybackPos) {
                    canvas.drawLine(x, 0, x, height, mPlaybackPaint);
                }
            }
        }
        // Called after every draw, also while no heights are set.
        if (mListener != null) {
            mListener.onWaveformDraw();
        }
    }

    /** A fling is reported alone; other touches as start, moves and end, in view x. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener every touch is swallowed. When the detector reports a fling it claims
        // that ACTION_UP, so no onWaveformTouchEnd follows the fling.
        if (mListener == null || mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onWaveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.onWaveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.onWaveformTouchEnd();
                break;
        }
        // Returning true for every event keeps the later events of the gesture coming to this
        // view.
        return true;
    }
}
