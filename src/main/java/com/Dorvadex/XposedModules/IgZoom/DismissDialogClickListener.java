/*
 * Click handler that only finishes the owning MessageDialogActivity; the clicked view is not used.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
	final MessageDialogActivity activity;

	DismissDialogClickListener(final MessageDialogActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		activity.finish();
	}
}
