/*
 * Checks the path from broadcast to dialog. IgBroadcastsReceiver starts MessageDialogActivity for
 * each message action and passes the action as ExtraAction; the dialog's text, buttons and
 * follow-up intent all depend on it. Ticking the checkbox and pressing OK marks the message as
 * seen, so the same broadcast then starts nothing until the reset action clears the flags.
 */
package com.Dorvadex.XposedModules.IgZoom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Calls onReceive directly and returns the next activity the application started, or null if
     * it started none.
     */
    private Intent receive(String action) {
        new IgBroadcastsReceiver().onReceive(app, new Intent(action));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachMessageOpensUntilSeenAndResetClearsFlags() {
        // Columns are the action, text the message must contain, the OK label, and what OK opens:
        // a market URL, an activity class name, or null for nothing.
        String[][] cases = {
                {"IG_ZOOM_INTRODUCE_INLINE_ZOOM_ACTION", "Zoom photos directly in Instagram", "OK", null},
                {"IG_ZOOM_TRIAL_EXPIRED_ACTION", "Trial expired", "Get license", "market://details?id=com.Dorvadex.ZoomFI"},
                {"IG_LICENSE_NOT_VALID_ACTION", "License is not valid", "Open settings", SettingsActivity.class.getName()}};
        for (String[] c : cases) {
            Intent started = receive(c[0]);
            assertEquals(MessageDialogActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(c[0], started.getStringExtra("ExtraAction"));
            MessageDialogActivity dialog = Robolectric.buildActivity(MessageDialogActivity.class, started).setup().get();
            assertTrue(((TextView) dialog.findViewById(android.R.id.text1)).getText().toString().contains(c[1]));
            // button1 stays hidden for every message, and the cancel button shows only when OK
            // leads somewhere.
            assertEquals(View.GONE, dialog.findViewById(android.R.id.button1).getVisibility());
            assertEquals(c[3] == null ? View.GONE : View.VISIBLE, dialog.findViewById(R.id.cancel_button).getVisibility());
            TextView ok = dialog.findViewById(R.id.ok_button);
            assertEquals(c[2], ok.getText().toString());

            dialog.findViewById(R.id.checkBox).performClick();
            ok.performClick();
            assertTrue(dialog.isFinishing());
            Intent opened = shadowOf(app).getNextStartedActivity();
            // An opened intent that has a component is compared by class name; any other is
            // compared by its data URI.
            assertEquals(c[3], opened == null ? null
                    : opened.getComponent() == null ? opened.getDataString() : opened.getComponent().getClassName());
            // The message is now marked seen, so the same action starts no dialog.
            assertNull(receive(c[0]));
        }

        receive("IG_ZOOM_RESET_SEEN_FLAGS_ACTION");
        // The reset action answers with a toast, and afterwards each action opens its dialog
        // again.
        assertEquals("Seen Flags reset", ShadowToast.getTextOfLatestToast());
        for (String[] c : cases) {
            assertNotNull(receive(c[0]));
        }
    }
}
