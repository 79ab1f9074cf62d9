/*
 * Handles the module's message broadcasts by action name, compared case-insensitively. Three
 * actions open MessageDialogActivity, but only while the matching seen flag in SettingsStore is
 * still false. The reset action clears all four flags and shows a toast. The action string is
 * passed on as the ExtraAction extra, and MessageDialogActivity reads it back to pick its text,
 * buttons and the flag its checkbox writes.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Receives the module's message broadcasts and shows or resets the related dialogs.
 */
public class IgBroadcastsReceiver extends BroadcastReceiver {
    private void startMessageActivity(Context context, String action) {
        Intent dialogActIntent = new Intent(context, MessageDialogActivity.class);
        // A broadcast receiver's context is not an activity, so NEW_TASK is required to start one
        // from it; MULTIPLE_TASK combined with it gives each message its own new task instead of
        // reusing an existing one.
        dialogActIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        dialogActIntent.putExtra("ExtraAction", action);
        context.startActivity(dialogActIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts without an action are ignored, which also keeps the equalsIgnoreCase calls
        // below from running on null.
        if (TextUtils.isEmpty(action)){
            return;
        }

        SettingsStore settings = SettingsStore.forContext(context);

        if (action.equalsIgnoreCase("IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION")){
            // (Re-)show "Inline zoom" introduction message
            if (!settings.isInlineZoomFeatureIntroduced()){
                startMessageActivity(context, action);
            }
        } else if (action.equalsIgnoreCase("IG_ZOOM_TRIAL_EXPIRED_ACTION")){
            // (Re-)show "Trial expired" message
            if (!settings.isInlineZoomFeatureTrialExpiredShown()){
                startMessageActivity(context, action);
            }
        } else if (action.equalsIgnoreCase("IG_LICENSE_NOT_VALID_ACTION")){
            // (Re-)show "License is not valid" message
            if (!settings.isLicenseNotValidShown()){
                startMessageActivity(context, action);
            }
        } else if (action.equalsIgnoreCase("IG_ZOOM_RESET_SEEN_FLAGS_ACTION")) {
            // Reset seen flags
            settings.setInlineZoomFeatureIntroduced(false);
            settings.setLicenseNotValidShown(false);
            settings.setInlineZoomFeatureTrialExpiredShown(false);
            settings.setLicenseVerificationFailedDialogDismissed(false);

            Toast.makeText(context, "Seen Flags reset", Toast.LENGTH_SHORT).show();
        }
    }
}
