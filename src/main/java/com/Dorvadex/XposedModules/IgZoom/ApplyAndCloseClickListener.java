/*
 * Click handler for a MessageDialogActivity button that opens the store page through AppUtils and
 * then finishes the activity.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class ApplyAndCloseClickListener implements View.OnClickListener {
	final MessageDialogActivity activity;

	ApplyAndCloseClickListener(final MessageDialogActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		AppUtils.openStorePage(activity);
		activity.finish();
	}
}
