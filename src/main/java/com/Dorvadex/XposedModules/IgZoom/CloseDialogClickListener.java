/*
 * Click handler that finishes the owning MessageDialogActivity and does nothing with the clicked
 * view.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
	final MessageDialogActivity activity;

	CloseDialogClickListener(final MessageDialogActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
