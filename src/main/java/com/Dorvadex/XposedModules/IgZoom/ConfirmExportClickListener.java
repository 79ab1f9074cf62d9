/*
 * Dialog button handler that marks the official notice dismissed in usageTracker, closes the
 * dialog, clears bookmarkPromptShown on MainActivity, then opens the store page through AppUtils.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

class ConfirmExportClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ConfirmExportClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.usageTracker.setOfficialDismissed(true);
		dialog.dismiss();
		activity.bookmarkPromptShown = false;
		AppUtils.openStorePage(activity);
	}
}
