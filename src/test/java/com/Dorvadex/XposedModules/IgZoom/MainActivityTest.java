/*
 * Exercises the image viewer against a local HTTP server that holds every request until the test
 * releases it, so the loading state can be seen first. The server answers /img/a.png with a 4×3
 * PNG and any other path with 404. The helpers open the viewer with an ImageUrl extra, release the
 * server, pump the main looper until the spinner hides, then click toolbar items or tap the image.
 * The tests cover the menu, tap-to-toggle toolbar, save, share, browser view, rotation carried
 * into the next viewer, the back-press suggestion dialog and the full-version button.
 */
package com.Dorvadex.XposedModules.IgZoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * One latch serves every request, and each handler call blocks until countDown, so a new
     * viewer stays on its spinner; tearDown also counts it down so no handler is left blocked when
     * the server stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final File folder = new File(Environment.getExternalStorageDirectory(), "Zoom For Instagram");
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encoded once per test and served for each request; a size of 4×3 lets the tests check
        // the decoded width and height.
        Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which url() reads back; a backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            boolean found = exchange.getRequestURI().getPath().equals("/img/a.png");
            // Length -1 sends the 404 with no body, while the 200 declares the exact PNG byte
            // count.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.size() : -1);
            if (found) {
                exchange.getResponseBody().write(png.toByteArray());
            }
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        release.countDown();
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private MainActivity open(String path) {
        // The viewer takes the image address from the ImageUrl extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("ImageUrl", url(path));
        // setup() takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private void load(MainActivity activity) throws InterruptedException {
        release.countDown();
        View spinner = activity.findViewById(R.id.loadingLayout);
        // Gives up after 1000 rounds, about 10 seconds, without failing; callers assert what they
        // need afterwards.
        for (int i = 0; i < 1000 && spinner.getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    private void click(MainActivity activity, int id) {
        // Invokes the toolbar menu item as a click would, then runs the tasks it posted.
        activity.toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private void tap(MainActivity activity, long... times) {
        for (long time : times) {
            // Each tap is a DOWN and then an UP 50 ms later at (100, 100), timed at the given
            // uptime rather than the current clock.
            activity.imageView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
            activity.imageView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        // Moves the emulated clock on by a second, so tasks the view posted with up to that much
        // delay run before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsDownloadedImageThenMenuAndTapTogglesToolbar() throws Exception {
        MainActivity activity = open("/img/a.png");
        Menu menu = activity.toolbar.getMenu();
        // Save stays hidden while the image is still loading.
        assertFalse(menu.findItem(R.id.action_save).isVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());

        load(activity);
        Bitmap shown = ((BitmapDrawable) activity.imageView.getDrawable()).getBitmap();
        assertEquals(4, shown.getWidth());
        assertEquals(3, shown.getHeight());
        for (int id : new int[]{R.id.action_save, R.id.action_share, R.id.action_rotate_left,
                R.id.action_rotate_right, R.id.action_view_in_browser, R.id.action_add_to_bookmarks}) {
            assertTrue(menu.findItem(id).isVisible());
        }

        // A single tap hides the toolbar and one a second later shows it again.
        long now = SystemClock.uptimeMillis();
        tap(activity, now);
        assertEquals(View.GONE, activity.toolbar.getVisibility());
        tap(activity, now + 1000);
        assertEquals(View.VISIBLE, activity.toolbar.getVisibility());
        // Two taps 100 ms apart act as one toggle, not two: the toolbar goes from visible to gone
        // instead of coming back to visible.
        tap(activity, now + 2000, now + 2100);
        assertEquals(View.GONE, activity.toolbar.getVisibility());
    }

    @Test
    public void failedDownloadHidesSpinnerAndSavesNothing() throws Exception {
        MainActivity activity = open("/img/missing.png");
        load(activity);
        // The spinner hides even when the download fails with a 404.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());

        click(activity, R.id.action_save);
        // With no image, saving shows no toast and writes no file; the folder may not exist at
        // all.
        assertNull(ShadowToast.getLatestToast());
        assertFalse(folder.exists() && folder.list().length > 0);
    }

    @Test
    public void saveShareViewInBrowserAndRotate() throws Exception {
        MainActivity activity = open("/img/a.png");
        load(activity);

        click(activity, R.id.action_save);
        File[] saved = folder.listFiles();
        // Exactly one PNG appears in the app's folder, and it decodes back to a width of 4.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        assertEquals(4, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        assertEquals("Image saved to: " + saved[0].getPath(), ShadowToast.getTextOfLatestToast());

        click(activity, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Share sends the saved file's URI, not the network address.
        assertEquals(Uri.fromFile(saved[0]), share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(activity, R.id.action_view_in_browser);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // View in browser opens the original network address.
        assertEquals(url("/img/a.png"), view.getDataString());

        float rotation = activity.imageView.getRotation();
        click(activity, R.id.action_rotate_left);
        // Left subtracts 90 degrees, and the two right turns after it net +90 from the starting
        // angle.
        assertEquals(rotation - 90, activity.imageView.getRotation(), 0.01f);
        click(activity, R.id.action_rotate_right);
        click(activity, R.id.action_rotate_right);
        assertEquals(rotation + 90, activity.imageView.getRotation(), 0.01f);

        // The next viewer shows the carried angle, and its first right turn adds 90 to it
        MainActivity next = open("/img/a.png");
        load(next);
        assertEquals(rotation + 90, next.imageView.getRotation(), 0.01f);
        click(next, R.id.action_rotate_right);
        assertEquals(rotation + 180, next.imageView.getRotation(), 0.01f);
    }

    @Test
    public void backPressesSuggestCompanionOnFifthAndStoreChoice() {
        // Built without an ImageUrl extra, since this test only uses back presses.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the AppSettings preferences, where the suggestion counters and choices are stored.
        SharedPreferences prefs = activity.getSharedPreferences("AppSettings", 0);
        for (int i = 0; i < 4; i++) {
            activity.onBackPressed();
        }
        // Four presses show nothing and the fifth opens the suggestion dialog.
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        AlertDialog later = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(later.isShowing());

        // The neutral button stores a nonzero snooze time, and while it is fresh the sixth press
        // shows no new dialog.
        later.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(prefs.getLong("LastSnoozedRateUs", 0) > 0);
        activity.onBackPressed();
        assertSame(later, ShadowDialog.getLatestDialog());

        // A snooze three days old (259200000 ms) no longer blocks, and the seventh press shows a
        // fresh dialog.
        prefs.edit().putLong("LastSnoozedRateUs", System.currentTimeMillis() - 3 * 86400000L).commit();
        activity.onBackPressed();
        AlertDialog noThanks = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(later, noThanks);
        // The negative button stores a permanent dismissal, so the eighth press shows nothing.
        noThanks.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean("IsZoomFISuggestionsDismissed", false));
        activity.onBackPressed();
        assertSame(noThanks, ShadowDialog.getLatestDialog());
        // The counter is 8 after 8 presses, so it counts presses that show no dialog too.
        assertEquals(8, prefs.getInt("NumberOfZoomFISuggestions", 0));

        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.Dorvadex.ZoomFI";
        // With the companion package installed and preferences cleared, five presses show no
        // dialog and the counter stays 0, so presses are then not counted at all.
        shadowOf(activity.getPackageManager()).installPackage(companion);
        prefs.edit().clear().commit();
        for (int i = 0; i < 5; i++) {
            activity.onBackPressed();
        }
        assertSame(noThanks, ShadowDialog.getLatestDialog());
        assertEquals(0, prefs.getInt("NumberOfZoomFISuggestions", 0));
    }

    @Test
    public void fullVersionButtonHiddenOnlyWhenLicensed() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View button = controller.get().findViewById(R.id.getFullVersionButton);
        // Stores each result from 0 to 4 and then pauses and resumes, which shows that resume
        // rereads the stored value; only 1 hides the button.
        for (int result = 0; result <= 4; result++) {
            SettingsStore.forContext(controller.get()).setLastLVResult(result);
            controller.pause().resume();
            assertEquals(result == 1 ? View.GONE : View.VISIBLE, button.getVisibility());
        }
        button.performClick();
        // The button opens the companion's store page.
        assertEquals("market://details?id=com.Dorvadex.ZoomFI",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }
}
