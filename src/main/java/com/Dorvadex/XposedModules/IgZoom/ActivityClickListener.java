/*
 * Click handler on the settings screen that sends the user to the companion app's store page
 * through AppUtils.openStorePage.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class ActivityClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	ActivityClickListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		AppUtils.openStorePage(activity);
	}
}
