/*
 * Runs whenever a dialog is dismissed, by any means: calls dismiss on it again and resets
 * MainActivity's bookmarkPromptShown flag to false.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

class DismissFlagListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;

	DismissFlagListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onDismiss (final DialogInterface dialog) {
		dialog.dismiss();
		activity.bookmarkPromptShown = false;
	}
}
