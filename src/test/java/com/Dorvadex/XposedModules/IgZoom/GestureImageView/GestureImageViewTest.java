/*
 * Robolectric tests that drive GestureImageView with MotionEvents built in code. setUp builds a
 * 400×400 view around a 200×100 bitmap with double-tap scale 2 and attaches one Recorder for scale
 * changes. send stamps each event from a test clock that moves 50 ms per event.
 * passDoubleTapTimeout idles the main looper and moves that clock by 500 ms, so posted work such
 * as single-tap confirmation runs. The tests cover double-tap zoom and return, pinch zoom,
 * suspension, click delivery and the order and consumed flags of GestureListener calls.
 */
package com.Dorvadex.XposedModules.IgZoom.GestureImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureImageViewTest {
    /**
     * Pointer index 1 is shifted into the action's index bits, so these two mean the second finger
     * going down and going up.
     */
    private static final int POINTER_1_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private GestureImageView view;
    private Recorder recorder;
    /**
     * Test event clock: send adds 50 ms after each event and passDoubleTapTimeout adds 500 ms, so
     * event times keep increasing alongside the idled looper.
     */
    private long time;
    /**
     * Time of the most recent ACTION_DOWN, reused as the down time of every later event in that
     * gesture.
     */
    private long downTime;

    @Before
    public void setUp() {
        view = new GestureImageView(RuntimeEnvironment.getApplication());
        view.setScaleType(ImageView.ScaleType.CENTER);
        view.setForceFitToBounds(true);
        view.setDoubleTapScale(2f);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // Measure and layout must run before any touch so the view has its 400×400 bounds to fit
        // the image into.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);

        recorder = new Recorder();
        view.setOnScaleChangeListener(recorder);
        // The clock starts at the current uptime so event times line up with the looper's clock.
        time = SystemClock.uptimeMillis();
    }

    @Test
    public void doubleTapZoomsToDoubleTapScaleAndBack() {
        doubleTap();
        assertEquals(2f, view.getScale(), 0.001f);
        // The listener is told on each change of zoomed state, not on every scale step: true on
        // zooming in, false on returning to 1.
        assertEquals(Arrays.asList(true), recorder.zoomChanges);

        doubleTap();
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(Arrays.asList(true, false), recorder.zoomChanges);
    }

    @Test
    public void pinchZoomsUnlessSuspended() {
        pinch();
        // Spreading from 200 to 400 pixels apart must raise the scale, but only a lower bound of
        // 1.2 is checked, not an exact factor.
        assertTrue("scale " + view.getScale(), view.getScale() > 1.2f);

        // Suspending resets the scale to 1 at once and reports false; after that, neither a pinch
        // nor a double tap adds any entry, so the list stays true then false.
        view.setIsZoomSuspended(true);
        assertEquals(1f, view.getScale(), 0.001f);
        pinch();
        doubleTap();
        assertEquals(1f, view.getScale(), 0.001f);
        assertEquals(Arrays.asList(true, false), recorder.zoomChanges);

        view.setIsZoomSuspended(false);
        doubleTap();
        assertEquals(2f, view.getScale(), 0.001f);
    }

    @Test
    public void singleTapClicksTheView() {
        final int[] clicks = {0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });

        tap();
        // A lone tap is not a click yet, because a second tap could still arrive within the
        // double-tap timeout.
        assertEquals("waits for a possible double tap", 0, clicks[0]);
        passDoubleTapTimeout();
        assertEquals(1, clicks[0]);

        // A double tap zooms the view but counts as no click, so the count stays at 1.
        doubleTap();
        assertEquals(1, clicks[0]);
    }

    @Test
    public void gestureListenerGetsItsCallsAndCanStopDoubleTapZoom() {
        view.setGestureListener(recorder);
        // onDoubleTap now returns true, which the view takes as handled, so the double tap below
        // leaves the scale at 1.
        recorder.stopDoubleTap = true;

        doubleTap();
        assertEquals(1f, view.getScale(), 0.001f);
        tap();
        passDoubleTapTimeout();
        // Each tap gives down, up and then end; the second tap of the pair also reports doubleTap
        // between its down and up, and the lone tap is confirmed only after the timeout, so
        // singleTap comes last; every hasConsumed is false at scale 1.
        assertEquals(Arrays.asList(
                "ACTION_DOWN false", "ACTION_UP false", "end false",
                "ACTION_DOWN false", "doubleTap false", "ACTION_UP false", "end false",
                "ACTION_DOWN false", "ACTION_UP false", "end false", "singleTap false"), recorder.calls);

        // Zoomed, the view uses the touches itself
        recorder.stopDoubleTap = false;
        recorder.calls.clear();
        doubleTap();
        assertEquals(2f, view.getScale(), 0.001f);
        // The second-to-last entry is the ACTION_UP of the last tap, just before its end call.
        assertEquals("ACTION_UP true", recorder.calls.get(recorder.calls.size() - 2));
    }

    private void tap() {
        // Both events land at x 200, so a second tap falls where the first one did.
        send(MotionEvent.ACTION_DOWN, 200);
        send(MotionEvent.ACTION_UP, 200);
    }

    private void doubleTap() {
        tap();
        tap();
        // The trailing wait lets the last tap's posted work run before the next gesture starts.
        passDoubleTapTimeout();
    }

    /** Two fingers spreading from 200 to 400 pixels apart. */
    private void pinch() {
        // The first finger goes down at 100 and the second at 300, 200 apart; the moves spread
        // them to 250, 300 and then 400 apart.
        send(MotionEvent.ACTION_DOWN, 100);
        send(POINTER_1_DOWN, 100, 300);
        send(MotionEvent.ACTION_MOVE, 75, 325);
        send(MotionEvent.ACTION_MOVE, 50, 350);
        send(MotionEvent.ACTION_MOVE, 0, 400);
        // The second finger lifts before the first, which gives a complete two-finger sequence
        // ending in ACTION_UP.
        send(POINTER_1_UP, 0, 400);
        send(MotionEvent.ACTION_UP, 0);
        passDoubleTapTimeout();
    }

    private void passDoubleTapTimeout() {
        // 500 ms is longer than the platform's default double-tap timeout, so delayed messages
        // run; the event clock then moves by the same amount to stay in step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        time += 500;
    }

    /** Sends an event with one pointer per x, all at y 200, 50 ms after the previous one. */
    private void send(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the arguments, so the second x is pointer 1,
            // matching POINTER_1_DOWN and POINTER_1_UP.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Only ACTION_DOWN starts a gesture; every later event keeps that down time.
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = time;
        }
        // Pointer-array overload of obtain with no meta or button state, precision 1, device 0, no
        // edge flags, touchscreen source and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, time, action, xs.length, properties, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        // The clock advances after the event is built, so the next event is 50 ms later.
        time += 50;
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatchTouchEvent returns.
        event.recycle();
    }

    /**
     * Records each GestureListener call as its name followed by hasConsumed, and each zoom state
     * change. Only onDoubleTap's return value can be set, through stopDoubleTap; the other
     * callbacks return false and so never claim the event.
     */
    private static class Recorder implements GestureListener, ScaleListener {
        final List<String> calls = new ArrayList<String>();
        final List<Boolean> zoomChanges = new ArrayList<Boolean>();
        boolean stopDoubleTap;

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event, boolean hasConsumed) {
            calls.add("singleTap " + hasConsumed);
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event, boolean hasConsumed) {
            calls.add("doubleTap " + hasConsumed);
            return stopDoubleTap;
        }

        @Override
        public boolean onViewTouchEvent(MotionEvent event, boolean hasConsumed) {
            // actionToString yields names such as ACTION_DOWN, which match the strings in the
            // expected lists.
            calls.add(MotionEvent.actionToString(event.getActionMasked()) + " " + hasConsumed);
            return false;
        }

        @Override
        public boolean onGestureEnd(MotionEvent event, boolean hasConsumed) {
            calls.add("end " + hasConsumed);
            return false;
        }

        @Override
        public void onScaleChanged(boolean isZoomed) {
            zoomChanges.add(isZoomed);
        }
    }
}
