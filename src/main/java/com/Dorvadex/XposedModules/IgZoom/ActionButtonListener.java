/*
 * Click handler for a message dialog button. It opens the stored action string as a URI with
 * ACTION_VIEW, then finishes the activity so the dialog does not stay behind.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ActionButtonListener implements View.OnClickListener {
	final MessageDialogActivity activity;
	final String action;

	ActionButtonListener(final MessageDialogActivity activity, final String action){
		super();
		this.activity = activity;
		this.action = action;
	}

	@Override
	public void onClick(final View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(action)));
		activity.finish();
	}
}
