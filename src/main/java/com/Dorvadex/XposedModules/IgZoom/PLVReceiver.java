/*
 * Schedules a one-shot alarm that sends the DORVADEX_LV broadcast, and when a broadcast reaches
 * this receiver it starts an asynchronous license check whose result goes to LvCallback.
 * BootReceiver calls scheduleAlarm, and PackageReceiver calls startLicenseCheck directly.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Date;

/**
 * Schedules the DORVADEX_LV alarm and starts a license check when it is received.
 */
public class PLVReceiver extends BroadcastReceiver {

    public static void scheduleAlarm(Context context) {
        new Logger().debug("SLV");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        Intent intentToFire = new Intent("DORVADEX_LV");
        intentToFire.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_CANCEL_CURRENT cancels any pending intent with the same request code and matching
        // intent before creating a new one, so repeated scheduling leaves a single pending alarm;
        // ELAPSED_REALTIME counts from boot and does not wake a sleeping device.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1207,
                intentToFire, PendingIntent.FLAG_CANCEL_CURRENT);

        // Fire once, one hour from now
        alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 3600000L,
                pendingIntent);
    }

    public static void startLicenseCheck(Context context) {
        Logger logger = new Logger();
        // Wall-clock time of the request, handed to LvCallback together with the logger and
        // context.
        long timeOfReceipt = new Date().getTime();

        logger.debug("startLV called");

        LvCallback callback = new LvCallback(logger, timeOfReceipt,
                context);

        LicenseChecker.checkLicenseAsync(context, callback);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        new Logger().debug("PLVReceiver called");
        startLicenseCheck(context);
    }

}
