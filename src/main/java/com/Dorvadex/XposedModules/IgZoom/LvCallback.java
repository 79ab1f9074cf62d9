/*
 * Used for the background license check. Each outcome is written to the debug log with the time
 * elapsed since timeOfReceipt, and onFinished also schedules the next alarm through PLVReceiver.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;

import java.util.Date;

/**
 * Logs each outcome of the background license check and arms the next alarm once it finishes.
 */
class LvCallback implements LicenseCallback {
    final Logger logger;
    /**
     * Epoch milliseconds, compared with new Date().getTime().
     */
    final long timeOfReceipt;
    final Context context;

    LvCallback(Logger logger, long timeOfReceipt, Context context) {
        this.logger = logger;
        this.timeOfReceipt = timeOfReceipt;
        this.context = context;
    }

    private void log(String outcome) {
        // With timeOfReceipt 1000 and a current time of 1250, the validated outcome logs "LV
        // validated after 250 ms".
        logger.debug("LV " + outcome + " after " + (new Date().getTime() - timeOfReceipt) + " ms");
    }

    @Override
    public void onGracePeriod() {
        log("grace period");
    }

    @Override
    public void onLicenseValidated() {
        log("validated");
    }

    @Override
    public void onLicenseQuery() {
        log("query");
    }

    @Override
    public void onLicenseInvalid() {
        log("invalid");
    }

    @Override
    public void onInTrial() {
        log("in trial");
    }

    @Override
    public void onNotInTrial() {
        log("not in trial");
    }

    @Override
    public void onError() {
        log("error");
    }

    @Override
    public void onFinished() {
        log("finished");
        // Only onFinished arms the alarm, so the outcome callbacks on their own never schedule
        // another run.
        PLVReceiver.scheduleAlarm(context);
    }
}
