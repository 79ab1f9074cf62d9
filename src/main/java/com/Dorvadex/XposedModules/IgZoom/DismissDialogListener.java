/*
 * Dialog button handler that only closes the dialog, whichever button index it receives.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	DismissDialogListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
