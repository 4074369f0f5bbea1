/*
 * A marker that never moves itself: it only forwards its input to the listener, which positions it
 * and redraws. A touch down takes focus first, so onMarkerFocus can fire before
 * onMarkerTouchStart. Key repeats speed up arrow moves, and any key release is reported.
 */
package com.galrovan.music.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * A focusable marker image over the waveform. It reports touches (in screen x, since the marker
 * moves while it is dragged), gaining focus, arrow and enter keys and drawing to its
 * MarkerListener.
 */
public class MarkerView extends ImageView {

    public interface MarkerListener {
        void onMarkerTouchStart(MarkerView marker, float x);

        void onMarkerTouchMove(MarkerView marker, float x);

        void onMarkerTouchEnd(MarkerView marker);

        void onMarkerFocus(MarkerView marker);

        void onMarkerMoveLeft(MarkerView marker, int pixels);

        void onMarkerMoveRight(MarkerView marker, int pixels);

        void onMarkerEnter(MarkerView marker);

        void onMarkerKeyUp();

        void onMarkerDraw();
    }

    /**
     * Touch and key handlers call this without a null check, so it must be set before the marker
     * gets input.
     */
    private MarkerListener mListener;

    public MarkerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
    }

    public void setListener(MarkerListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                mListener.onMarkerTouchStart(this, event.getRawX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.onMarkerTouchMove(this, event.getRawX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.onMarkerTouchEnd(this);
                break;
        }
        // Consuming every event, ACTION_DOWN included, is what makes the later move and up events
        // arrive here.
        return true;
    }

    /** Left and right move the marker, faster while the key is held; enter or centre selects. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Integer division: repeat counts 0–3 move 1 pixel, 4–7 move 2, and 8 moves 3.
        int pixels = 1 + event.getRepeatCount() / 4;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mListener.onMarkerMoveLeft(this, pixels);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mListener.onMarkerMoveRight(this, pixels);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                mListener.onMarkerEnter(this);
                return true;
        }
        // Other keys keep their default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Reported for every key, including keys that onKeyDown passed on.
        mListener.onMarkerKeyUp();
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Only gaining focus is reported, and only once a listener exists.
        if (gainFocus && mListener != null) {
            mListener.onMarkerFocus(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing can happen before setListener, hence the null check.
        if (mListener != null) {
            mListener.onMarkerDraw();
        }
    }
}
