/*
 * Click handler that flips the checkbox and then saves its new state with setZoomDisplayedOnVideo;
 * the state is read after the flip, so storage and box agree.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;
import android.widget.CheckBox;

class VideoZoomToggleListener implements View.OnClickListener {
	final SettingsActivity activity;
	final CheckBox checkBox;

	VideoZoomToggleListener(final SettingsActivity activity, final CheckBox checkBox){
		super();
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(final View view) {
		checkBox.setChecked(!checkBox.isChecked());
		activity.licenseManager.setZoomDisplayedOnVideo(checkBox.isChecked());
	}
}
