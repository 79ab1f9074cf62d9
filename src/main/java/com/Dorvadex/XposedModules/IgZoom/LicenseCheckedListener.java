/*
 * Stores the checkbox state in the license manager's dismissed flag on every tick or untick,
 * without waiting for the dialog to close.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.widget.CompoundButton;

class LicenseCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final SettingsActivity activity;

	LicenseCheckedListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		activity.licenseManager.setLicenseVerificationFailedDialogDismissed(isChecked);
	}
}
