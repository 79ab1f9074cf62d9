/*
 * On any broadcast it receives, logs and calls PLVReceiver.scheduleAlarm, which sets a one-shot
 * license-check alarm an hour later.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        new Logger().debug("Boot receiver called");
        PLVReceiver.scheduleAlarm(context);
    }
}
