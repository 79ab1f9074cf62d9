/*
 * Click handler that opens a fixed forum post in whichever app handles web links.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

class ForumLinkClickListener implements View.OnClickListener {
	final SettingsActivity activity;

	ForumLinkClickListener(final SettingsActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		// No new-task flag is set here because the context is an activity.
		final Intent forumIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.xda-developers.com/showpost.php?p=65752622&postcount=311"));
		activity.startActivity(forumIntent);
	}
}
