/*
 * Row click handler that flips the zoom-displayed checkbox, saves the new state through the
 * license manager, and shows or hides the dependent options to match.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class EnableToggleListener implements View.OnClickListener {
	final SettingsActivity activity;

	EnableToggleListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		// The new value is computed once, before the box changes, so all three steps below use the
		// same value.
		final boolean checked = !activity.zoomDisplayedCheckBox.isChecked();
		activity.zoomDisplayedCheckBox.setChecked(checked);
		activity.licenseManager.setZoomDisplayed(checked);
		activity.setZoomDisplayedOptionsVisible(checked);
	}
}
