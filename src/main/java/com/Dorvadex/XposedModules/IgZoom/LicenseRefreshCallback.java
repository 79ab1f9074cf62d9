/*
 * Maps license outcomes onto the settings screen's license bar. Grace period and validated hide
 * the bar, and trial shows it with the trial banner. Not-in-trial shows it with its default text
 * and colour, while invalid shows it and also opens the failure dialog. Query, error and finished
 * change nothing, and every visible change goes through showLicenseBar as a single Runnable posted
 * to the UI thread.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

/**
 * Shows the license state on the settings screen. The check runs in the background, so each
 * change is posted to the UI thread.
 */
class LicenseRefreshCallback implements LicenseCallback {
    final SettingsActivity activity;

    LicenseRefreshCallback(SettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * visible chooses VISIBLE or GONE, inTrial hands the bar's look to updateTrialBanner, and
     * invalid opens the failure dialog once the bar is updated.
     */
    private void showLicenseBar(final boolean visible, final boolean inTrial, final boolean invalid) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GONE is used rather than INVISIBLE, so the hidden bar takes up no space in the
                // layout.
                activity.licenseLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (inTrial) {
                    activity.updateTrialBanner();
                } else if (visible) {
                    // Outside the trial the bar gets the layout's own text and colour back.
                    final int color = activity.getResources().getColor(R.color.primary_dark);
                    activity.fullVersionButton.setText(R.string.get_full_version);
                    activity.fullVersionButton.setBackgroundColor(color);
                    activity.licenseLayout.setBackgroundColor(color);
                }
                if (invalid) {
                    // This runs after the bar update, inside the same Runnable, so the dialog
                    // opens with the bar already showing.
                    activity.showLicenseFailureDialog();
                }
            }
        });
    }

    @Override
    public void onGracePeriod() {
        showLicenseBar(false, false, false);
    }

    @Override
    public void onLicenseValidated() {
        showLicenseBar(false, false, false);
    }

    @Override
    public void onLicenseQuery() {
    }

    @Override
    public void onLicenseInvalid() {
        showLicenseBar(true, false, true);
    }

    @Override
    public void onInTrial() {
        showLicenseBar(true, true, false);
    }

    @Override
    public void onNotInTrial() {
        showLicenseBar(true, false, false);
    }

    @Override
    public void onError() {
    }

    @Override
    public void onFinished() {
    }
}
