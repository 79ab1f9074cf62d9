/*
 * Positive-button handler: it marks the suggestion dismissed in usageTracker, closes the dialog,
 * clears the activity's suggestionPromptShown flag and then opens the store page through AppUtils.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

class ThankYouPositiveListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ThankYouPositiveListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		activity.usageTracker.setZoomFiSuggestionsDismissed(true);
		dialog.dismiss();
		activity.suggestionPromptShown = false;
		AppUtils.openStorePage(activity);
	}
}
