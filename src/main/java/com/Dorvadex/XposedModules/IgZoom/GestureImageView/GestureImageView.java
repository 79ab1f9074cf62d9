package com.Dorvadex.XposedModules.IgZoom.GestureImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * An ImageView that zooms with a pinch or a double tap, and pans while zoomed. The image is drawn
 * through the image matrix: scale is the zoom over the fitted (unzoomed) scale, and transX/transY
 * the image's top-left corner on the view.
 */
public class GestureImageView extends ImageView {
    /**
     * Upper limit on zoom over the fitted scale; a larger doubleTapScale raises the limit to
     * itself, see zoomTo.
     */
    private static final float MAX_SCALE = 8f;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    private GestureListener gestureListener;
    private ScaleListener scaleListener;
    private OrientationMode orientationMode;
    private boolean ignoreSquareCalculation;
    private boolean forceFitToBounds;
    private boolean suspendScrollX;
    private boolean suspendScrollY;
    private boolean zoomSuspended;
    private boolean zoomed;
    private float doubleTapScale = 2f;

    private float fitScale = 1f;
    private float scale = 1f;
    private float transX;
    private float transY;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView only uses the image matrix in MATRIX mode; setScaleType below keeps it that
        // way.
        super.setScaleType(ScaleType.MATRIX);

        gestureDetector = new GestureDetector(context, new TapListener());
        scaleDetector = new ScaleGestureDetector(context, new PinchListener());
        if (Build.VERSION.SDK_INT >= 19) {
            // A double tap zooms by itself; double-tap-and-drag scaling would fight it
            scaleDetector.setQuickScaleEnabled(false);
        }
    }

    /**
     * This changes how square images fit, so the zoom is reset to the new fit.
     */
    public void setIgnoreSquareCalculationInScale(boolean ignore) {
        ignoreSquareCalculation = ignore;
        resetZoom();
    }

    public void setOrientationMode(OrientationMode mode) {
        orientationMode = mode;
        resetZoom();
    }

    public void setForceFitToBounds(boolean force) {
        forceFitToBounds = force;
        resetZoom();
    }

    /**
     * Used on the next double tap; a value above MAX_SCALE also raises the pinch limit to it.
     */
    public void setDoubleTapScale(float scale) {
        doubleTapScale = scale;
    }

    /**
     * Both scroll flags have the same effect, because the parent only has one disallow flag.
     */
    public void setSuspendContainerScrollX(boolean suspend) {
        suspendScrollX = suspend;
    }

    public void setSuspendContainerScrollY(boolean suspend) {
        suspendScrollY = suspend;
    }

    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    public void setOnScaleChangeListener(ScaleListener listener) {
        scaleListener = listener;
    }

    /**
     * While suspended the image stays unzoomed and zoom gestures are ignored.
     */
    public void setIsZoomSuspended(boolean suspended) {
        zoomSuspended = suspended;
        if (suspended) {
            // Ending a suspension leaves the image as it is, already unzoomed.
            resetZoom();
        }
    }

    /**
     * The zoom over the fitted scale: 1 when unzoomed.
     */
    public float getScale() {
        return scale;
    }

    /**
     * Zoom is drawn through the image matrix, so other scale types are not used.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image needs a new fit, so any zoom on the old one is dropped.
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size; before layout, with size 0, only scale is reset.
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean zoomable = !zoomSuspended && hasImage();
        boolean pinching = event.getPointerCount() > 1 || scaleDetector.isInProgress();
        // consumed is true while zoomed or while a pinch is under way, for example when two
        // fingers are down.
        boolean consumed = zoomable && (zoomed || pinching);

        // The listener is told before either detector sees the event.
        boolean taken = gestureListener != null && gestureListener.onViewTouchEvent(event, consumed);

        if (zoomable) {
            // The scale detector gets every event while zoomable, even ones the listener took, so
            // a pinch still works.
            scaleDetector.onTouchEvent(event);
        }
        // Taps, double taps and panning, unless the listener took the touch
        if (!taken) {
            gestureDetector.onTouchEvent(event);
        }

        // ViewGroup has a single flag for both axes
        ViewParent parent = getParent();
        // Parents are stopped from taking the touch only while zoomed or pinching; unzoomed swipes
        // still scroll the container.
        if (parent != null && (suspendScrollX || suspendScrollY) && zoomable && (zoomed || pinching)) {
            parent.requestDisallowInterceptTouchEvent(true);
        }

        int action = event.getActionMasked();
        if (gestureListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            gestureListener.onGestureEnd(event, consumed);
        }
        // Always true, so the view receives the rest of the gesture even when nothing here used
        // the down event.
        return true;
    }

    private boolean hasImage() {
        Drawable drawable = getDrawable();
        // A drawable without intrinsic size, such as a plain colour, or a view not yet laid out
        // gives no fit.
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Back to the unzoomed scale, the image centred.
     */
    private void resetZoom() {
        // With no image, fitScale and the offsets keep their previous values.
        scale = 1f;
        if (hasImage()) {
            float imageWidth = getDrawable().getIntrinsicWidth();
            float imageHeight = getDrawable().getIntrinsicHeight();
            fitScale = computeFitScale(imageWidth, imageHeight);
            // A 1000x500 image in a 500x500 view fits at 0.5, drawn 500x250, so transX = 0 and
            // transY = (500 - 250) / 2 = 125.
            transX = (getWidth() - imageWidth * fitScale) / 2;
            transY = (getHeight() - imageHeight * fitScale) / 2;
        }
        applyMatrix();
    }

    private float computeFitScale(float imageWidth, float imageHeight) {
        // Only SquareOrLandscape fits by width; any other mode, including null, fits the whole
        // image in the view.
        boolean byWidth = orientationMode == OrientationMode.SquareOrLandscape
                && (imageWidth > imageHeight || (imageWidth == imageHeight && !ignoreSquareCalculation));

        // An 800x600 image in a 400x200 view fits by width at 0.5 and is drawn 400x300, so it pans
        // vertically; otherwise min(0.5, 0.333) = 0.333.
        float fit = byWidth ? getWidth() / imageWidth
                : Math.min(getWidth() / imageWidth, getHeight() / imageHeight);

        // Unless forced, a small image keeps its own size
        return forceFitToBounds ? fit : Math.min(fit, 1f);
    }

    /**
     * Zooms to newScale, keeping the point (focusX, focusY) of the view over the same image point.
     */
    private void zoomTo(float newScale, float focusX, float focusY) {
        // Clamped to [1, max(MAX_SCALE, doubleTapScale)], so zoom never goes below the fit.
        newScale = Math.max(1f, Math.min(newScale, Math.max(MAX_SCALE, doubleTapScale)));
        float factor = newScale / scale;
        // Going from scale 1 to 2 with focusX 300 and transX 100 gives 300 - 200 * 2 = -100 before
        // bounding, so image point at x 300 stays under it.
        transX = focusX - (focusX - transX) * factor;
        transY = focusY - (focusY - transY) * factor;
        scale = newScale;
        applyMatrix();
    }

    /**
     * Keeps the image within the view, draws it, and tells the scale listener of a zoom change.
     */
    private void applyMatrix() {
        if (hasImage()) {
            // The matrix scale is the fit times the zoom; scale alone is relative to the fit.
            float drawnScale = fitScale * scale;
            transX = bound(transX, getWidth(), getDrawable().getIntrinsicWidth() * drawnScale);
            transY = bound(transY, getHeight(), getDrawable().getIntrinsicHeight() * drawnScale);

            Matrix matrix = new Matrix();
            matrix.setScale(drawnScale, drawnScale);
            matrix.postTranslate(transX, transY);
            setImageMatrix(matrix);
        }

        // The listener hears only crossings between unzoomed and zoomed, not every step of a
        // pinch.
        boolean isZoomed = scale > 1f;
        if (isZoomed != zoomed) {
            zoomed = isZoomed;
            if (scaleListener != null) {
                scaleListener.onScaleChanged(isZoomed);
            }
        }
    }

    /**
     * An image smaller than the view is centred; a larger one leaves no gap at either edge.
     */
    private static float bound(float offset, float viewSize, float imageSize) {
        // In a 500-pixel view a 300-pixel image gets offset 100; a 1000-pixel image gets an offset
        // clamped to [-500, 0].
        if (imageSize <= viewSize) {
            return (viewSize - imageSize) / 2;
        }
        return Math.max(viewSize - imageSize, Math.min(0f, offset));
    }

    private class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (gestureListener == null || !gestureListener.onSingleTapConfirmed(event, zoomed)) {
                // A normal click runs unless the gesture listener reports it handled the tap.
                performClick();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // The listener gets the first say and can keep the view from zooming.
            if (gestureListener != null && gestureListener.onDoubleTap(event, zoomed)) {
                return true;
            }
            if (zoomSuspended || !hasImage()) {
                return false;
            }

            // A double tap while zoomed returns to the fit instead of zooming further.
            if (zoomed) {
                resetZoom();
            } else {
                zoomTo(doubleTapScale, event.getX(), event.getY());
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent first, MotionEvent event, float distanceX, float distanceY) {
            // Scrolls while unzoomed are not used here and return false.
            if (!zoomed || zoomSuspended) {
                return false;
            }
            // The distances are previous position minus current, so subtracting moves the image
            // with the finger.
            transX -= distanceX;
            transY -= distanceY;
            applyMatrix();
            return true;
        }
    }

    private class PinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so it multiplies the current
            // scale.
            zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }
    }
}
