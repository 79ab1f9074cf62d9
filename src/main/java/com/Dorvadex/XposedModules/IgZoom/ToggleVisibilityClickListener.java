/*
 * Flips MainActivity's toolbar on each click: GONE becomes VISIBLE, and any other state, including
 * INVISIBLE, becomes GONE; the clicked view is not used.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class ToggleVisibilityClickListener implements View.OnClickListener {
	final MainActivity activity;

	ToggleVisibilityClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		final int visibility = activity.toolbar.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
		activity.toolbar.setVisibility(visibility);
	}
}
