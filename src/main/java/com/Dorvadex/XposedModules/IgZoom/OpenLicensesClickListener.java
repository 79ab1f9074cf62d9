/*
 * Dialog button handler that dismisses the dialog and then has the settings activity start an
 * ACTION_VIEW intent for a fixed licenses page; the clicked button index is not read.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenLicensesClickListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	OpenLicensesClickListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		final Intent licensesIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/licenses-information/"));
		activity.startActivity(licensesIntent);
	}
}
