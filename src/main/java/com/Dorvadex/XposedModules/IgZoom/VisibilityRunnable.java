/*
 * Runnable that sets MainActivity's toolbar to GONE when built with hidden true and to VISIBLE
 * otherwise, so the change can be posted to run later.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class VisibilityRunnable implements Runnable {
	final MainActivity activity;
	final boolean hidden;

	VisibilityRunnable(final MainActivity activity, boolean hidden){
		super();
		this.activity = activity;
		this.hidden = hidden;		
	}

	@Override
	public void run () {
		activity.toolbar.setVisibility( hidden ? View.GONE : View.VISIBLE );		
	}
}
