/*
 * Dialog button handler that hands off to the activity's sendFeedback, whichever button was
 * pressed.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

class LicenseFailureDialogListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	LicenseFailureDialogListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.sendFeedback();
	}
}
