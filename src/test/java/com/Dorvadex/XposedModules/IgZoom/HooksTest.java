/*
 * Robolectric tests that load the module the way the hooking framework would and then exercise its
 * hooks by calling hooked methods through XposedBridge.callHookedMethod. On its first run in the
 * JVM, setUp creates the class named in the xposed_init asset and runs initZygote, then
 * handleLoadPackage for both target packages; before every test it resets IgZoomHook's state and
 * clears IgZoomHook.config. Tests build views from test classes such as RefreshableListView,
 * FeedAdapter and IgImageView, write settings through SettingsStore.forContext and clear config
 * before the next hooked call. They check zoom-button placement, URL lookup, viewer choice, the
 * copy-link flow, gesture overlays, resume broadcasts and the companion service.
 */
package com.Dorvadex.XposedModules.IgZoom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Dorvadex.XposedModules.IgZoom.GestureImageView.GestureImageView;
import com.Dorvadex.ZoomFI.ClipboardService;
import com.instagram.feed.FeedAdapter;
import com.instagram.ui.dialog.MenuDialog;

import de.robv.android.xposed.IXposedHookLoadPackage;
import de.robv.android.xposed.IXposedHookZygoteInit;
import de.robv.android.xposed.XposedBridge;
import de.robv.android.xposed.callbacks.XC_LoadPackage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDexFile.class)
public class HooksTest {
    /**
     * Methods the hooks patch, looked up once; passing them to call runs the hook chain in the
     * same way as a call from the hooked app.
     */
    private static final Method ADD_VIEW = method(ViewGroup.class, "addView", View.class, int.class, ViewGroup.LayoutParams.class);
    private static final Method SHOW_ZOOMED = method(IgZoomButton.class, "showZoomedImage");
    private static final Method ON_RESUME = method(Activity.class, "onResume");
    /**
     * Permalink that the menu item handler copies to the clipboard in the link-flow test.
     */
    private static final String LINK = "https://www.instagram.com/p/abc/";
    /**
     * Set by the first setUp; later tests reuse the hooks installed then instead of loading the
     * module again.
     */
    private static boolean loaded;

    private Application app;
    private Activity activity;
    /**
     * Context given to every app-side view in these tests, built from the activity by IgApp.
     */
    private Context ig;

    @Before
    public void setUp() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it has a window for
        // setContentView.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ig = new IgApp(activity);
        // The framework's part, once as the stand-in keeps hooks: create the class xposed_init names and load it
        if (!loaded) {
            loaded = true;
            // The first line of the asset names the entry class; trim drops trailing whitespace
            // that would make Class.forName fail.
            Object module = Class.forName(new Scanner(app.getAssets().open("xposed_init")).nextLine().trim()).newInstance();
            IXposedHookZygoteInit.StartupParam startup = new IXposedHookZygoteInit.StartupParam();
            startup.modulePath = app.getPackageCodePath();
            ((IXposedHookZygoteInit) module).initZygote(startup);
            // Both packages go through handleLoadPackage, so hooks for the main app and for the
            // companion package used by the last test are all installed.
            for (String name : new String[]{"com.instagram.android", "com.Dorvadex.ZoomFI"}) {
                XC_LoadPackage.LoadPackageParam load = new XC_LoadPackage.LoadPackageParam();
                load.packageName = name;
                load.appInfo = new ApplicationInfo();
                // sourceDir points at the compiled test classes and the class loader is the test's
                // own, so the hooks resolve the app-side classes that these tests define.
                load.appInfo.sourceDir = new File("target/test-classes").getAbsolutePath();
                load.classLoader = getClass().getClassLoader();
                ((IXposedHookLoadPackage) module).handleLoadPackage(load);
            }
        }
        // This runs before every test, unlike the loading above, so static hook state from one
        // test does not carry into the next.
        new IgZoomHook().resetState();
        IgZoomHook.config = null;
    }

    @Test
    public void feedRowGetsOneZoomButtonRightOfTheAddedButton() {
        RelativeLayout row = new RelativeLayout(ig);
        row.addView(button(1, 40));
        View comment = button(2, 50);
        // Index -1 appends the view through the hooked addView, the same way the app adds a row
        // button.
        call(ADD_VIEW, row, comment, -1, comment.getLayoutParams());
        // only() fails if there are two zoom buttons, so this also checks that no duplicate was
        // added.
        IgZoomButton first = only(row, IgZoomButton.class);
        assertRightOf(comment, first);

        View share = button(3, 60);
        call(ADD_VIEW, row, share, -1, share.getLayoutParams());
        IgZoomButton second = only(row, IgZoomButton.class);
        // A later add replaces the zoom button instead of adding a second one, and the new button
        // sits right of the newest view.
        assertNotSame(first, second);
        assertRightOf(share, second);
        assertNotNull(second.getDrawable());

        // "Show zoom button" off, then the module off: the button goes and none comes back
        SettingsStore settings = SettingsStore.forContext(app);
        for (boolean moduleOff : new boolean[]{false, true}) {
            // First pass: ZoomDisplayed false with AppEnabled true; second pass: ZoomDisplayed
            // true with AppEnabled false. Either one alone leaves the row with no zoom button.
            settings.setZoomDisplayed(moduleOff);
            settings.setAppEnabled(!moduleOff);
            IgZoomHook.config = null;
            call(ADD_VIEW, row, button(3, 60), -1, share.getLayoutParams());
            assertNull(only(row, IgZoomButton.class));
        }
    }

    @Test
    public void zoomButtonGetsTheUrlOfItsItemAndOfTheNearestImageAbove() {
        LinearLayout list = new RefreshableListView(ig);
        RelativeLayout row = new RelativeLayout(ig);
        IgZoomButton zoom = new IgZoomButton(ig, null);
        row.addView(zoom);
        // List order: a, b, an image without a URL, the row holding the zoom button, then c.
        for (View view : new View[]{image("http://cdn/a"), image("http://cdn/b"), image(null), row, image("http://cdn/c")}) {
            list.addView(view, new LinearLayout.LayoutParams(-1, 100));
        }
        activity.setContentView(list);
        // Idling runs the main looper's pending work for the new content view before the hooks
        // inspect the list.
        shadowOf(Looper.getMainLooper()).idle();

        Method getView = method(FeedAdapter.class, "getView", int.class, View.class, ViewGroup.class);
        assertSame(row, call(getView, new FeedAdapter(), 1, row, list));
        assertEquals("http://cdn/1", zoom.getIgUrl());

        // A touch down swaps in the URL of the nearest image above the row; the image without a
        // URL is skipped, so b wins over a.
        call(method(View.class, "onTouchEvent", MotionEvent.class), zoom, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("http://cdn/b", zoom.getIgUrl());

        // Item 1 is a video: its zoom button hides unless "Show zoom button on videos" is on
        assertEquals(View.GONE, zoom.getVisibility());
        // Item 2 shows the button again, and once videos are allowed, item 1 also keeps it
        // visible.
        call(getView, new FeedAdapter(), 2, row, list);
        assertEquals(View.VISIBLE, zoom.getVisibility());
        SettingsStore.forContext(app).setZoomDisplayedOnVideo(true);
        IgZoomHook.config = null;
        call(getView, new FeedAdapter(), 1, row, list);
        assertEquals(View.VISIBLE, zoom.getVisibility());
    }

    @Test
    public void zoomButtonOpensTheInternalOrTheExternalViewer() {
        IgZoomButton zoom = new IgZoomButton(ig, null);
        zoom.setIgUrl("http://cdn/1");
        // While ZoomViaOfficialZoom is off, both a plain click and a direct showZoomedImage call
        // start MainActivity with the URL in the ImageUrl extra.
        zoom.performClick();
        assertInternalViewer();
        call(SHOW_ZOOMED, zoom);
        assertInternalViewer();

        SettingsStore.forContext(app).setZoomViaOfficialZoom(true);
        IgZoomHook.config = null;
        // With the setting on, the hook starts an ACTION_VIEW intent on the media URL instead.
        call(SHOW_ZOOMED, zoom);
        Intent external = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://cdn/1", external.getDataString());
    }

    @Test
    public void linkFlowBroadcastsThePermalinkAndHidesTheMenu() {
        SettingsStore.forContext(app).setZoomViaOfficialZoom(true);
        // Marks the companion clipboard service as running; together with the setting above, this
        // sends showZoomedImage into the copy-link flow.
        IgZoomHook.setClipboardServiceStarted(true);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        Method setClip = method(ClipboardManager.class, "setPrimaryClip", ClipData.class);
        Dialog dialog = new Dialog(activity);
        List<Object> seen = new ArrayList<>();
        // Held in an array so the lambda below sees the item list that is replaced later in the
        // test.
        CharSequence[][] items = {{"Report", "Copy Share URL"}};
        // The app's options menu: its dialog, its items, and a copy that ends with a toast
        View.OnClickListener menu = button -> {
            call(method(Dialog.class, "setCancelable", boolean.class), dialog, true);
            call(method(MenuDialog.class, "setItems", CharSequence[].class, DialogInterface.OnClickListener.class), new MenuDialog(),
                    items[0], (DialogInterface.OnClickListener) (clicked, which) -> {
                        seen.addAll(Arrays.asList(button, clicked, which));
                        new Handler(Looper.getMainLooper()).post(() -> {
                            call(setClip, clipboard, ClipData.newPlainText("", LINK));
                            call(method(Toast.class, "show"), Toast.makeText(ig, "Link copied", Toast.LENGTH_SHORT));
                        });
                    });
            call(method(Dialog.class, "show"), dialog);
        };
        LinearLayout list = new StickyHeaderListView(ig);
        ImageView header = new ImageView(ig);
        header.setId(4);
        header.setOnClickListener(menu);
        RelativeLayout row = new RelativeLayout(ig);
        IgZoomButton zoom = new IgZoomButton(ig, null);
        zoom.setIgUrl("http://cdn/1");
        row.addView(zoom);
        list.addView(header);
        list.addView(row);
        View options = new MediaOptionsButton(ig);
        options.setOnClickListener(menu);

        // First round: the menu opens from the header with id 4 in the list. Second round: the
        // options button, placed in the row itself, is used.
        for (View expected : new View[]{header, options}) {
            shadowOf(app).clearBroadcastIntents();
            if (expected == options) {
                row.addView(options);
            }
            call(SHOW_ZOOMED, zoom);
            // The hook clicked the opener and then picked item 1, Copy Share URL, so seen holds
            // the opener, the dialog and 1.
            assertEquals(Arrays.asList(expected, dialog, 1), seen);
            // The hook does not leave the menu dialog on screen.
            assertFalse(dialog.isShowing());
            // This clip is set before idling, so the posted LINK write runs after it. At the end
            // the clipboard still reads other text and no toast appeared, so the hook stopped the
            // link write and the toast.
            call(setClip, clipboard, ClipData.newPlainText("", "other text"));
            shadowOf(Looper.getMainLooper()).idle();

            // The link reaches the companion as an IG_PERMALINK broadcast that carries both the
            // media URL and the permalink.
            Intent sent = shadowOf(app).getBroadcastIntents().get(0);
            assertEquals("IG_PERMALINK", sent.getAction());
            assertEquals("http://cdn/1", sent.getStringExtra("MEDIA_URL"));
            assertEquals(LINK, sent.getCharSequenceExtra("PERMALINK").toString());
            assertEquals("other text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertNull(ShadowToast.getLatestToast());
            // Flow state is cleared after each round, so the second opener starts from scratch.
            assertNull(IgZoomHook.zoomButton);
            assertFalse(IgZoomHook.linkFlowStarted);
            seen.clear();
        }

        // A menu without the copy item: the external viewer opens instead
        items[0] = new CharSequence[]{"Report"};
        // With no copy item, no item gets clicked, seen stays empty, and the dialog is still
        // closed afterwards.
        call(SHOW_ZOOMED, zoom);
        assertEquals("http://cdn/1", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(seen.isEmpty());
        assertFalse(dialog.isShowing());
        assertNull(IgZoomHook.zoomButton);
    }

    @Test
    public void appImageGetsOneGestureViewUnlessOffExpiredOrInAThread() {
        ImageView image = image(null);
        ViewGroup progress = new IgProgressImageView(ig);
        progress.addView(image);
        // Each setImageDrawable inside IgProgressImageView puts a new overlay in place of the old
        // one instead of stacking them, since only() allows at most one.
        GestureImageView first = overlay(image);
        GestureImageView second = overlay(image);
        assertNotNull(first);
        assertNotNull(second);
        assertNotSame(first, second);

        SettingsStore settings = SettingsStore.forContext(app);
        settings.setAppEnabled(false);
        assertNull(overlay(image));
        settings.setAppEnabled(true);
        settings.setInlineZoomEnabled(false);
        assertNull(overlay(image));
        settings.setInlineZoomEnabled(true);
        // LastLVResult 2 (license not valid) and 3 (trial expired) suppress the overlay; 4 (in
        // trial) allows it.
        settings.setLastLVResult(2);
        assertNull(overlay(image));
        settings.setLastLVResult(3);
        assertNull(overlay(image));
        settings.setLastLVResult(4);
        assertNotNull(overlay(image));

        FrameLayout thread = new FrameLayout(ig);
        thread.setId(5);
        thread.addView(progress);
        // Once the progress view sits inside the FrameLayout with id 5, no overlay is added.
        assertNull(overlay(image));
    }

    @Test
    public void tapOnTheGestureViewReachesTheMediaFrame() {
        ImageView image = image(null);
        ViewGroup progress = new IgProgressImageView(ig);
        progress.addView(image);
        ViewGroup media = new MediaFrameLayout(ig);
        media.addView(progress);
        List<Integer> touches = new ArrayList<>();
        // The listener returns the result of add, which is true for an ArrayList, so the media
        // frame consumes every touch it gets.
        media.setOnTouchListener((view, event) -> touches.add(event.getActionMasked()));
        List<Integer> tap = Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);

        // By default the tap passes straight through to the media frame as down and up.
        tap(overlay(image));
        assertEquals(tap, touches);

        touches.clear();
        // With the double-tap override on, the tap is held back until the double-tap timeout
        // passes and only then delivered.
        SettingsStore.forContext(app).setDoubleTapOverrideEnabled(true);
        tap(overlay(image));
        assertTrue(touches.isEmpty());
        // Idling 1 ms past the double-tap timeout lets the held events be replayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 1));
        assertEquals(tap, touches);
    }

    @Test
    public void firstResumeBroadcastsTheLicenceMessageOnceUntilDestroyAndStartsAreLogged() {
        // Clearing both flags makes the first resume in this test count as the first one.
        IgZoomHook.statusChecked = false;
        IgZoomHook.resumeChecked = false;
        SettingsStore settings = SettingsStore.forContext(app);
        settings.setLastLVResult(3);
        // Status 3 gives the trial-expired broadcast on the first resume; a second resume without
        // destroy sends nothing.
        assertEquals("IG_ZOOM_TRIAL_EXPIRED_ACTION", resume());
        assertNull(resume());

        settings.setLastLVResult(2);
        // onDestroy makes the check run again, so each later resume broadcasts: 2 gives
        // license-not-valid, 4 gives the inline-zoom introduction until
        // InlineZoomFeatureIntroduced is set.
        destroy();
        assertEquals("IG_LICENSE_NOT_VALID_ACTION", resume());
        settings.setLastLVResult(4);
        destroy();
        assertEquals("IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION", resume());
        settings.setInlineZoomFeatureIntroduced(true);
        destroy();
        assertNull(resume());

        // An intent without extras is logged too; the start itself, which Robolectric can't run, is left out
        LocalActivityManager group = new LocalActivityManager(activity, false) {
            @Override
            public Window startActivity(String id, Intent intent) {
                return null;
            }
        };
        call(method(LocalActivityManager.class, "startActivity", String.class, Intent.class), group, "one", new Intent(app, Activity.class));
        // The log entry must name the id that was passed in.
        assertTrue(ShadowLog.getLogsForTag(IgZoomHook.logger.getTag()).stream()
                .anyMatch(log -> log.msg.contains("startActivity, id: one")));
    }

    @Test
    public void companionListenerIsMarkedAndTogglesTheStatusFile() {
        ClipboardService service = new ClipboardService();
        call(method(ClipboardService.class, "onPrimaryClipChanged"), service);
        // When the clip changes, the hook marks the companion service by setting its handshake
        // field.
        assertEquals("xhooked", service.handshake);

        // start creates this hidden status file in external storage and dispose deletes it.
        File status = new File(Environment.getExternalStorageDirectory(), "Zoom For Instagram/.status");
        call(method(ClipboardService.class, "start"), service);
        assertTrue(status.exists());
        call(method(ClipboardService.class, "dispose"), service);
        assertFalse(status.exists());
    }

    private static Method method(Class<?> owner, String name, Class<?>... types) {
        try {
            // getDeclaredMethod finds only methods declared on owner itself, not inherited ones.
            return owner.getDeclaredMethod(name, types);
        } catch (NoSuchMethodException e) {
            // Wrapped in AssertionError, so a missing method makes the static fields fail when the
            // class is loaded.
            throw new AssertionError(e);
        }
    }

    // Where the hooked app calls a hooked method, the stand-in plays the VM's part
    private static Object call(Method method, Object target, Object... args) {
        try {
            // Runs the registered hooks around the method; any Throwable from them or from the
            // method becomes an AssertionError.
            return XposedBridge.callHookedMethod(method, target, args);
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    private ImageView image(String url) {
        return new IgImageView(ig, url);
    }

    private View button(int id, int size) {
        View button = new ImageView(ig);
        button.setId(id);
        // Every padding and margin gets a different value (size, size+1, …), so box catches any
        // side copied to the wrong place.
        button.setPadding(size, size + 1, size + 2, size + 3);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size + 4, size + 5);
        params.setMargins(size + 6, size + 7, size + 8, size + 9);
        button.setLayoutParams(params);
        return button;
    }

    private static void assertRightOf(View button, IgZoomButton zoom) {
        // The zoom button must be laid out RIGHT_OF the given button and copy its size, margins
        // and padding.
        assertEquals(button.getId(), ((RelativeLayout.LayoutParams) zoom.getLayoutParams()).getRules()[RelativeLayout.RIGHT_OF]);
        assertArrayEquals(box(button), box(zoom));
    }

    private static int[] box(View view) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Ten values: width, height, the four margins and the four paddings.
        return new int[]{p.width, p.height, p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin,
                view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
    }

    private static <T> T only(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        // At most one match is allowed; with none, null is returned.
        assertTrue(found.size() <= 1);
        return found.isEmpty() ? null : found.get(0);
    }

    // The app sets a new drawable on its image: the original is set, and the overlay, if any, is returned
    private GestureImageView overlay(ImageView image) {
        IgZoomHook.config = null;
        // A new drawable on each call lets the check below tell this call's overlay from an
        // earlier one.
        Drawable drawable = new ColorDrawable();
        call(method(ImageView.class, "setImageDrawable", Drawable.class), image, drawable);
        assertSame(drawable, image.getDrawable());
        GestureImageView overlay = only((ViewGroup) image.getParent(), GestureImageView.class);
        // Any overlay must show the drawable that was just set.
        assertTrue(overlay == null || overlay.getDrawable() == drawable);
        return overlay;
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up share one down time, 50 ms apart at (10, 10), which makes a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    private void assertInternalViewer() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://cdn/1", started.getStringExtra("ImageUrl"));
    }

    private String resume() {
        // Cleared first so only this resume's broadcasts count; the first one's action is
        // returned, or null if none was sent.
        shadowOf(app).clearBroadcastIntents();
        call(ON_RESUME, activity);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.isEmpty() ? null : sent.get(0).getAction();
    }

    private void destroy() {
        call(method(Activity.class, "onDestroy"), activity);
    }
}
