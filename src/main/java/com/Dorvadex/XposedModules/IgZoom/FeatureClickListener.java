/*
 * Click handler that asks the settings activity to run the license check again through
 * refreshLicense.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class FeatureClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	FeatureClickListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		activity.refreshLicense();
	}
}
