/*
 * Dialog button handler that sets the suggestions-dismissed flag in usageTracker, clears the last
 * snooze time to 0, closes the dialog and resets MainActivity's suggestionPromptShown flag.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

class ResetTrialClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	ResetTrialClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
    public void onClick(final DialogInterface dialog, final int which) {
		final PreferencesStore settings = activity.usageTracker;
		settings.setZoomFiSuggestionsDismissed(true);
		settings.setLastSuggestionSnoozeTime(0L);
		dialog.dismiss();
		activity.suggestionPromptShown = false;
	}
}
