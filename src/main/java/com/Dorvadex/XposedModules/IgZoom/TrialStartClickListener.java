/*
 * Dialog button handler that stores the current epoch milliseconds as the last suggestion snooze
 * time, closes the dialog and clears MainActivity's suggestionPromptShown flag.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.DialogInterface;

import java.util.Date;

class TrialStartClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;

	TrialStartClickListener(final MainActivity activity){
		super();
		this.activity = activity;
	}

	@Override
    public void onClick(final DialogInterface dialog, final int which) {
		final PreferencesStore settings = activity.usageTracker;
		settings.setLastSuggestionSnoozeTime(new Date().getTime());
		dialog.dismiss();
		activity.suggestionPromptShown = false;
	}
}
