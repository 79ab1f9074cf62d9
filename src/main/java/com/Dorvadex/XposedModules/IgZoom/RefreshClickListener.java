/*
 * Click handler that delegates to MainActivity.openDeveloperPage; the view argument is not used.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class RefreshClickListener implements android.view.View.OnClickListener {
	final MainActivity activity;

	RefreshClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.openDeveloperPage();
	}
}
