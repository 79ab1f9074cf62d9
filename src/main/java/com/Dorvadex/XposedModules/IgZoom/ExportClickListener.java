/*
 * View click handler for MainActivity that opens the store page through AppUtils and does nothing
 * else.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.view.View;

class ExportClickListener implements View.OnClickListener {
	final MainActivity activity;

	ExportClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		AppUtils.openStorePage(activity);
	}
}
