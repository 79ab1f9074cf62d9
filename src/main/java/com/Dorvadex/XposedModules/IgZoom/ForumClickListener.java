/*
 * Dialog button handler that closes the dialog first, then builds an ACTION_VIEW intent for a
 * fixed forum web address and asks MainActivity to start it, leaving the system to pick the app.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class ForumClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ForumClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
		final Uri forumUri = Uri.parse("http://forum.xda-developers.com/xposed/modules/mod-zoom-instagram-t3125739");
		final Intent forumIntent = new Intent(Intent.ACTION_VIEW, forumUri);
		activity.startActivity(forumIntent);
	}
}
