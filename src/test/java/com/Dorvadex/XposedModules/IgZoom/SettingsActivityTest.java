/*
 * Drives the settings screen: eight option rows backed by SettingsStore, which rows are enabled,
 * the row shown only with the companion, the menu, the about dialog, and the license bar that
 * follows each check. Each click is checked on screen and through a SettingsStore from forXposed,
 * the store the hooks read. start() clears the static licenseDialogShown flag and waits for the
 * license bar before a test goes on, and waitFor pumps the main looper for results that arrive
 * later.
 */
package com.Dorvadex.XposedModules.IgZoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Same order as GETTERS: index i must be the same setting in both, or the click test pairs the
     * wrong values.
     */
    private static final int[] ROWS = {R.id.appEnabledLayout, R.id.isZoomDisplayedLayout, R.id.isZoomDisplayedOnVideoLayout,
            R.id.zoomViaOfficialZoomForInstagramLayout, R.id.showMediaInGalleryLayout, R.id.isInlineZoomEnabledLayout,
            R.id.isDoubleTapOverrideEnabledLayout, R.id.isVerboseLogLayout};
    private static final List<Predicate<SettingsStore>> GETTERS = List.of(SettingsStore::isAppEnabled,
            SettingsStore::isZoomDisplayed, SettingsStore::isZoomDisplayedOnVideo, SettingsStore::isZoomViaOfficialZoom,
            SettingsStore::isShowMediaInGallery, SettingsStore::isInlineZoomEnabled,
            SettingsStore::isDoubleTapOverrideEnabled, SettingsStore::isVerboseLog);

    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore store = SettingsStore.forContext(app);

    /**
     * Polls for about 5 seconds at most, running main-looper tasks between sleeps, then fails if
     * the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsActivity start() throws InterruptedException {
        // The flag is static, so it outlives one activity; clearing it lets a new screen show the
        // failure dialog.
        SettingsActivity.licenseDialogShown = false;
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waiting for the bar makes sure the screen's first license check has taken effect before
        // the test goes on.
        waitFor(() -> activity.licenseLayout.getVisibility() == View.VISIBLE);
        return activity;
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static View row(SettingsActivity activity, int i) {
        return activity.findViewById(ROWS[i]);
    }

    private static CheckBox box(SettingsActivity activity, int i) {
        // Each row is a ViewGroup whose first child is its CheckBox.
        return (CheckBox) ((ViewGroup) row(activity, i)).getChildAt(0);
    }

    /**
     * Builds one character per row: 1 when row and box are both enabled, 0 when both are disabled,
     * and x when they differ, so "10000000" means only the first row can be used.
     */
    private static String enabledRows(SettingsActivity activity) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ROWS.length; i++) {
            boolean enabled = box(activity, i).isEnabled();
            s.append(row(activity, i).isEnabled() == enabled ? (enabled ? '1' : '0') : 'x');
        }
        return s.toString();
    }

    @Test
    public void rowsShowTheStoredValuesAndEachClickStoresItsOwnForTheHooks() throws Exception {
        store.setAppEnabled(false);
        store.setZoomDisplayed(false);
        store.setZoomDisplayedOnVideo(true);
        store.setZoomViaOfficialZoom(true);
        store.setShowMediaInGallery(true);
        store.setInlineZoomEnabled(false);
        store.setDoubleTapOverrideEnabled(true);
        store.setVerboseLog(true);
        // Mirrors the stored values above, index by index.
        boolean[] expected = {false, false, true, true, true, false, true, true};
        SettingsActivity activity = start();
        // Pass -1 checks the starting state; each later pass flips only row i and checks all
        // eight, on screen and in a fresh forXposed store. A click that wrote the wrong key, or
        // none, fails at the i/j shown in the message.
        for (int i = -1; i < ROWS.length; i++) {
            if (i >= 0) {
                expected[i] = !expected[i];
                row(activity, i).performClick();
            }
            SettingsStore hooks = SettingsStore.forXposed();
            for (int j = 0; j < ROWS.length; j++) {
                assertEquals(i + "/" + j, expected[j], box(activity, j).isChecked());
                assertEquals(i + "/" + j, expected[j], GETTERS.get(j).test(hooks));
            }
        }
    }

    @Test
    public void appEnabledAndZoomDisplayedRowsEnableTheirOptions() throws Exception {
        SettingsActivity activity = start();
        // All rows start enabled. Unticking row 1 disables rows 2 and 3, and unticking row 0
        // disables all the others. Ticking row 0 again restores 11001111 because row 1 is still
        // off.
        assertEquals("11111111", enabledRows(activity));
        row(activity, 1).performClick();
        assertEquals("11001111", enabledRows(activity));
        row(activity, 0).performClick();
        assertEquals("10000000", enabledRows(activity));
        row(activity, 0).performClick();
        assertEquals("11001111", enabledRows(activity));
        row(activity, 1).performClick();
        assertEquals("11111111", enabledRows(activity));
    }

    @Test
    public void officialRowShowsOnlyWithTheCompanionApp() throws Exception {
        // Row 3 stays hidden until the companion package is installed; the second start() builds a
        // new screen that sees it.
        assertEquals(View.GONE, row(start(), 3).getVisibility());
        install("com.Dorvadex.ZoomFI");
        assertEquals(View.VISIBLE, row(start(), 3).getVisibility());
    }

    @Test
    public void menuSharesShowsAboutAndSendsFeedback() throws Exception {
        ShadowActivity activity = shadowOf(start());
        activity.clickMenuItem(R.id.action_share);
        Intent chooser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the module's repository page address.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://repo.xposed.info/module/"));
        activity.clickMenuItem(R.id.action_send_feedback);
        Intent mail = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals("IgZoom - Customer feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        activity.clickMenuItem(R.id.action_more_from_developer);
        String developerPage = activity.getNextStartedActivity().getDataString();
        // Kept so the two links in the about dialog can be checked against the same page.
        assertTrue(developerPage.contains("/developer?id="));

        activity.clickMenuItem(R.id.action_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Version 2.5.3", ((TextView) about.findViewById(R.id.versionView)).getText().toString());
        about.findViewById(android.R.id.text1).performClick();
        assertEquals(developerPage, activity.getNextStartedActivity().getDataString());
        about.findViewById(R.id.developerView).performClick();
        assertEquals(developerPage, activity.getNextStartedActivity().getDataString());
        // The positive button opens an address containing licenses, and the negative button one
        // containing forum.
        click(about.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(activity.getNextStartedActivity().getDataString().contains("licenses"));
        click(about.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(activity.getNextStartedActivity().getDataString().contains("forum"));
    }

    @Test
    public void licenceBarFollowsEachCheckAndTheFailureDialogStoresItsChoice() throws Exception {
        SettingsActivity activity = start();
        // With no files, the bar text starts with the trial_will_end_in string and opens the
        // companion's store page.
        assertTrue(activity.fullVersionButton.getText().toString().startsWith(activity.getString(R.string.trial_will_end_in_en)));
        activity.fullVersionButton.performClick();
        assertEquals("market://details?id=com.Dorvadex.ZoomFI", shadowOf(activity).getNextStartedActivity().getDataString());

        // The trial ends with the screen open: the bar gets the layout's own text and colour back
        View refresh = activity.findViewById(R.id.refreshLicenseButton);
        // Dating the trial file 8 days back (691200000 ms) ends the trial; refresh reruns the
        // check, and the test waits for the new text.
        File trial = new File(Environment.getExternalStorageDirectory(), "Android/data/xzfi1207.dat");
        Files.writeString(trial.toPath(), "" + (System.currentTimeMillis() - 8 * 86400000L));
        refresh.performClick();
        waitFor(() -> activity.fullVersionButton.getText().toString().equals(activity.getString(R.string.get_full_version)));
        assertEquals(activity.getResources().getColor(R.color.primary_dark), ((ColorDrawable) activity.licenseLayout.getBackground()).getColor());
        // Removed so that only the license package and the lv file drive the later steps.
        trial.delete();

        install("com.Dorvadex.ZoomFI.License");
        refresh.performClick();
        // Once the license package is installed, the bar hides.
        waitFor(() -> activity.licenseLayout.getVisibility() == View.GONE);

        // An lv file 49 hours old (176400000 ms) makes the check keep the bar visible and open the
        // failure dialog.
        long graceOver = System.currentTimeMillis() - 49 * 3600000L;
        Files.writeString(new File(Environment.getExternalStorageDirectory(), "Android/data/lv_xzfi1207.dat").toPath(), "" + graceOver);
        refresh.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.VISIBLE, activity.licenseLayout.getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(true);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(dialog.isShowing());
        assertTrue(store.isLicenseVerificationFailedDialogDismissed());

        // With the flag cleared and the bar hidden, a refresh shows the bar again but no new
        // dialog, because the stored dismissal now holds it back.
        SettingsActivity.licenseDialogShown = false;
        activity.licenseLayout.setVisibility(View.GONE);
        refresh.performClick();
        waitFor(() -> activity.licenseLayout.getVisibility() == View.VISIBLE);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
