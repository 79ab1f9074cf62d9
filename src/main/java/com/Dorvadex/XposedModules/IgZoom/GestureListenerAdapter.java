/*
 * Bridges gesture callbacks from a GestureImageView overlay to the feed's own media view
 * underneath. Each callback reloads the config. The tap and touch callbacks walk up the overlay's
 * parents to the first one whose class name ends in MediaFrameLayout, then either simulate a tap
 * on it or hand the event to its touch listener. The choice depends on the double-tap override
 * setting and on whether the gesture view already consumed the event. Each returned boolean says
 * whether this adapter handled the event.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.Dorvadex.XposedModules.IgZoom.GestureImageView.GestureImageView;
import com.Dorvadex.XposedModules.IgZoom.GestureImageView.GestureListener;

class GestureListenerAdapter implements GestureListener {
    final IgImageViewUpdateHook hook;
    final GestureImageView imageView;

    GestureListenerAdapter(IgImageViewUpdateHook hook, GestureImageView imageView) {
        this.hook = hook;
        this.imageView = imageView;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, boolean hasConsumed) {

        hook.module.ensureConfig(false);

        boolean parentMediaFound = false;

        // Dispatch the tap to the parent media view when consumed or when double tap override is enabled
        if(hasConsumed || IgZoomHook.config.isDoubleTapOverrideEnabled()) {

            ViewParent parent = imageView.getParent();
            // The walk stops at the first matching ancestor. If none matches, parent ends as null
            // and the warning below is logged.
            while(parent != null) {

                if(parent.getClass().getName().endsWith("MediaFrameLayout")) {
                    parentMediaFound = true;
                    break;
                }

                parent = parent.getParent();
            }

            // If MediaFrameLayout found
            if (parentMediaFound && parent instanceof View) {
                // Simulate touch on parent view
                hook.module.dispatchTouch((View) parent, event.getX(), event.getY(), true);
            } else {
                IgZoomHook.logger.logWarning("OnSingleTap - MediaFrameLayout not found or not a view");
            }

        }
        // Returns false even after the tap was dispatched to the media view.
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event, boolean hasConsumed) {
        // Double taps are left entirely to the gesture view.
        return false;
    }

    @Override
    public boolean onViewTouchEvent(MotionEvent event, boolean hasConsumed) {

        hook.module.ensureConfig(false);

        boolean eventConsumed = false;

        // Forward unconsumed touches to the parent media view when double tap override is disabled
        if(!hasConsumed && !IgZoomHook.config.isDoubleTapOverrideEnabled()) {

            // Avoid disabling multi touch to zoom capabilities
            if(event.getPointerCount() <= 1) {

                boolean parentMediaFound = false;

                ViewParent parent = imageView.getParent();
                while(parent != null) {

                    if(parent.getClass().getName().endsWith("MediaFrameLayout")) {
                        parentMediaFound = true;
                        break;
                    }

                    parent = parent.getParent();
                }

                // If MediaFrameLayout found
                if(parentMediaFound && parent instanceof View) {

                    View.OnTouchListener listener = hook.module.getOnTouchListener((View) parent);

                    if (listener != null) {

                        listener.onTouch((View) parent, event);
                        // Returning true tells the gesture view the event was taken. With no
                        // listener, or with no media ancestor, the method returns false.
                        eventConsumed = true;

                    } else {
                        IgZoomHook.logger.logWarning("onViewTouchEvent - Touch listener is null");
                    }
                } else {
                    IgZoomHook.logger.logWarning("onViewTouchEvent - MediaFrameLayout not found or not a view");
                }
            }
        }

        return eventConsumed;
    }

    @Override
    public boolean onGestureEnd(MotionEvent event, boolean hasConsumed) {

        hook.module.ensureConfig(false);

        if (IgZoomHook.config.isVerboseLog()) {
            // Long-press details are logged only in verbose mode. The end of a gesture is never
            // reported as handled.
            hook.module.logLongPress(imageView);
        }

        return false;
    }

}
