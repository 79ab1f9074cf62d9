/*
 * Whenever the dialog is dismissed, whether by a button, the back key or an outside tap, the
 * checkbox's current state is stored as the license manager's dismissed-dialog flag.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;
import android.widget.CheckBox;

class DialogDismissListener implements DialogInterface.OnDismissListener {
	final SettingsActivity activity;
	final CheckBox checkBox;

	DialogDismissListener(final SettingsActivity activity, final CheckBox checkBox){
		super();
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		activity.licenseManager.setLicenseVerificationFailedDialogDismissed(checkBox.isChecked());
	}
}
