package com.Dorvadex.XposedModules.IgZoom.GestureImageView;

import android.view.MotionEvent;

/**
 * Callbacks of GestureImageView. hasConsumed tells whether the view itself uses the touch (the
 * image is zoomed or being zoomed).
 */
public interface GestureListener {

    /**
     * A confirmed single tap. Returning true keeps the view from performing a click.
     */
    boolean onSingleTapConfirmed(MotionEvent event, boolean hasConsumed);

    /**
     * A double tap. Returning true keeps the view from zooming.
     */
    boolean onDoubleTap(MotionEvent event, boolean hasConsumed);

    /**
     * Every touch event. Returning true means the listener took it, so the view does not look for
     * taps in it (pinch zoom still works).
     */
    boolean onViewTouchEvent(MotionEvent event, boolean hasConsumed);

    /**
     * The last finger went up or the gesture was cancelled.
     */
    boolean onGestureEnd(MotionEvent event, boolean hasConsumed);
}
