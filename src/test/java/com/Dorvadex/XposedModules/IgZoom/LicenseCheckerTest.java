/*
 * Drives the license check under Robolectric and asserts the result code it leaves in the shared
 * SettingsStore. One test builds state step by step: timestamp files on external storage, the
 * license package, an account and a key file. The other test delivers broadcasts straight to the
 * resolved receivers and checks the hourly alarm they arm. State builds up within each test, so
 * the order of its steps matters.
 */
package com.Dorvadex.XposedModules.IgZoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SettingsStore store = SettingsStore.forContext(app);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /**
     * Reads the stored result as soon as checkLicense returns, so it relies on the result having
     * been written by then; a new LvCallback is made for each check.
     */
    private int check() {
        LicenseChecker.checkLicense(app, new LvCallback(new Logger(), 0, app));
        return store.getLastLVResult();
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Gives epoch milliseconds as decimal text, so hoursAgo(49) is now minus 176400000; the long
     * literal keeps the product out of int overflow.
     */
    private static String hoursAgo(int hours) {
        return "" + (System.currentTimeMillis() - hours * 3600000L);
    }

    /**
     * Creates each resolved receiver through its no-argument constructor and calls onReceive
     * directly, without going through the broadcast queue.
     */
    private void deliver(Intent intent) throws Exception {
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Class<?> type = Class.forName(receiver.activityInfo.name);
            ((BroadcastReceiver) type.getDeclaredConstructor().newInstance()).onReceive(app, intent);
        }
    }

    private void assertAlarmArmed() throws InterruptedException {
        // Waits up to 500 rounds of 10 ms for the alarm, running main-looper tasks each round.
        for (int i = 0; i < 500 && alarms.peekNextScheduledAlarm() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // Exact equality relies on the emulated elapsed clock not moving while the loop above
        // idles.
        assertEquals(SystemClock.elapsedRealtime() + 3600000L, alarm.triggerAtTime);
        assertEquals("DORVADEX_LV", shadowOf(alarm.operation).getSavedIntent().getAction());
        // getNextScheduledAlarm removed the alarm it returned, so a null peek proves only one was
        // set and leaves none over for the next call.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void checkLicenseGoesFromTrialToGracePeriodToInvalid() throws Exception {
        File data = new File(Environment.getExternalStorageDirectory(), "Android/data");
        // With nothing on disk the check stores 4; a trial file 169 hours old, one hour past seven
        // days, turns it to 3.
        assertEquals(4, check());
        write(new File(data, "xzfi1207.dat"), hoursAgo(7 * 24 + 1));
        assertEquals(3, check());

        PackageInfo licence = new PackageInfo();
        licence.packageName = "com.Dorvadex.ZoomFI.License";
        shadowOf(app.getPackageManager()).installPackage(licence);
        // Installing the license package gives 1, and a 49-hour-old lv file then turns it to 2.
        assertEquals(1, check());
        write(new File(data, "lv_xzfi1207.dat"), hoursAgo(49));
        assertEquals(2, check());

        store.setLastLVResult(0);
        // Verbose logging makes the check write ldbg_log.txt, which names the rejected key file,
        // gives the account in upper case and ends with the failure message.
        store.setVerboseLog(true);
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        write(new File(AppUtils.getStorageDirectory(), "xzfi.lcn"), "not-a-key");
        assertEquals(2, check());
        String report = Files.readString(new File(AppUtils.getStorageDirectory(), "ldbg_log.txt").toPath());
        assertTrue(report, report.contains("Invalid xzfi.lcn, user: USER@EXAMPLE.COM"));
        assertTrue(report, report.endsWith("License is not valid"));
    }

    @Test
    public void receiversRunTheCheckAndArmTheAlarm() throws Exception {
        // On fresh state a DORVADEX_LV broadcast runs the check, which stores 4, and arms the
        // alarm again.
        deliver(new Intent("DORVADEX_LV"));
        assertAlarmArmed();
        assertEquals(4, store.getLastLVResult());

        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertAlarmArmed();

        store.setInlineZoomFeatureTrialExpiredShown(true);
        store.setLicenseNotValidShown(true);
        // An install of another package arms nothing and leaves both shown flags set; a replace of
        // the license package arms the alarm and clears both flags.
        deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(store.isInlineZoomFeatureTrialExpiredShown() && store.isLicenseNotValidShown());
        deliver(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.Dorvadex.ZoomFI.License")));
        assertAlarmArmed();
        assertFalse(store.isInlineZoomFeatureTrialExpiredShown() || store.isLicenseNotValidShown());
    }
}
