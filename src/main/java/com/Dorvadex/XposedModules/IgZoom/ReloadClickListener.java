package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	ReloadClickListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		activity.openDeveloperPage();
	}
}
