/*
 * Dismiss callback that stamps the current epoch milliseconds as the last suggestion snooze time
 * unless usageTracker reports suggestions dismissed, then closes the dialog and clears
 * suggestionPromptShown.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

import java.util.Date;

class TrialDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;

	TrialDismissListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	public void onDismiss (final DialogInterface dialog) {
		if(!activity.usageTracker.isZoomFiSuggestionsDismissed())
			activity.usageTracker.setLastSuggestionSnoozeTime(new Date().getTime());
		dialog.dismiss();
		activity.suggestionPromptShown = false;
	}
}
