/*
 * View click handler that forwards every click, whatever view it came from, to the settings
 * activity's openDeveloperPage.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class RefreshClickListener2 implements View.OnClickListener {
	final SettingsActivity activity;

	RefreshClickListener2(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		activity.openDeveloperPage();
	}
}
