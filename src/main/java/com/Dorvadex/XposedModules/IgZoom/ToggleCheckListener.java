/*
 * Passes each checked-state change of a compound button straight to
 * MessageDialogActivity.applySetting, with true when checked and false when cleared.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.widget.CompoundButton;

class ToggleCheckListener implements CompoundButton.OnCheckedChangeListener {
	final MessageDialogActivity activity;

	ToggleCheckListener(final MessageDialogActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
		activity.applySetting(isChecked);
	}
}
