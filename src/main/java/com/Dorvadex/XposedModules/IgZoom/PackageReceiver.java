/*
 * Handles package broadcasts whose data names one of LicenseChecker.licensePackages, compared
 * case-insensitively. For a match it clears the trial-expired and license-not-valid seen flags so
 * those messages can show again, then starts a fresh license check. Other packages are only
 * logged.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The package name is the scheme-specific part of the package: data URI; an intent
            // without data throws here, and the catch below logs it.
            String packageData = intent.getData().getEncodedSchemeSpecificPart();
            new Logger().debug("PackageReceiver.onReceive, action: " + intent.getAction() + ", package: " + packageData);

            for(String licensePackage : LicenseChecker.licensePackages){
                if (packageData.equalsIgnoreCase(licensePackage)){
                    new Logger().debug("License package detected: " + licensePackage);
                    SettingsStore settings = SettingsStore.forContext(context);

                    // Show the License not valid/Trial expired messages again
                    settings.setInlineZoomFeatureTrialExpiredShown(false);
                    settings.setLicenseNotValidShown(false);

                    PLVReceiver.startLicenseCheck(context);
                    // Stops at the first match, so one broadcast starts at most one check.
                    break;
                }
            }
        } catch (Throwable e) {
            Logger logger = new Logger();
            logger.errorWithException("Error in PackageReceiver.onReceive", e);
        }
    }
}
