/*
 * Click handler that starts SettingsActivity from the MessageDialogActivity and then finishes that
 * activity, so the dialog closes as the settings screen opens.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
	final MessageDialogActivity activity;

	SettingsClickListener(final MessageDialogActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		final Intent startSettings = new Intent(activity, SettingsActivity.class);
		activity.startActivity(startSettings);
		activity.finish();
	}
}
