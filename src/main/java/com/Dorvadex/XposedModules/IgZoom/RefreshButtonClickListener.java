/*
 * View click handler that forwards every click to MainActivity.openDeveloperPage, ignoring which
 * view was clicked.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class RefreshButtonClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;

	RefreshButtonClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openDeveloperPage();
	}
}
