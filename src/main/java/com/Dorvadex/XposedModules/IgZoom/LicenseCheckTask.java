/*
 * Runnable wrapper that hands its stored context and callback to LicenseChecker.checkLicense, so
 * checkLicenseAsync can run the check on a new background thread.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;

final class LicenseCheckTask implements Runnable {
    final Context context;
    final LicenseCallback callback;

    LicenseCheckTask(final Context context, final LicenseCallback callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        LicenseChecker.checkLicense(this.context, this.callback);
    }
}
