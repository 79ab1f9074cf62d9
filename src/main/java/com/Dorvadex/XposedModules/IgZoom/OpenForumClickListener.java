/*
 * Dialog button handler that dismisses the dialog and then has the settings activity start an
 * ACTION_VIEW intent for a fixed forum page.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenForumClickListener implements DialogInterface.OnClickListener {
	final SettingsActivity activity;

	OpenForumClickListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		// The which argument is not read, so every button wired to this listener opens the same
		// page.
		final Intent forumIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.xda-developers.com/xposed/modules/mod-zoom-instagram-t3125739"));
		activity.startActivity(forumIntent);
	}
}
