/*
 * Dialog button handler that closes the dialog, then starts an ACTION_VIEW intent for a fixed
 * licenses-information web page from MainActivity, leaving the system to choose the app that shows
 * it.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class LicenseInfoClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	LicenseInfoClickListener(final MainActivity activity){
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
