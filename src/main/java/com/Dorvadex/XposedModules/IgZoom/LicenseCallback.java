package com.Dorvadex.XposedModules.IgZoom;

/**
 * Outcomes of LicenseChecker.checkLicense, which may call it from a background thread.
 */
interface LicenseCallback {
    void onGracePeriod();

    void onLicenseValidated();

    void onLicenseQuery();

    void onLicenseInvalid();

    void onInTrial();

    void onNotInTrial();

    void onError();

    /**
     * Implementations that touch views must move to the UI thread themselves.
     */
    void onFinished();
}
