/*
 * Reads and writes suggestion, snooze and dismissal settings in the app-private "AppSettings"
 * shared preferences of the application context. Every accessor looks the preferences up anew.
 * Setters write synchronously with commit, and getters return 0 or false when a key is absent.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesStore {

    /**
     * Returns null while ApplicationEx has no context. The accessors below use the result without
     * a check, so they must only be called once that context exists.
     */
    private SharedPreferences getPreferences() {
        final Context context = ApplicationEx.getAppContext();
        return (context == null) ? null : context.getSharedPreferences("AppSettings", Context.MODE_PRIVATE);
    }

    public void setSuggestionCount(int count) {
        // commit blocks until the value is written, so a read right after a set sees the new
        // value.
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt("NumberOfZoomFISuggestions", count);
        editor.commit();
    }

    public int getSuggestionCount() {
        return getPreferences().getInt("NumberOfZoomFISuggestions", 0);
    }

    public void setZoomFiSuggestionsDismissed(boolean value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("IsZoomFISuggestionsDismissed", value);
        editor.commit();
    }

    public boolean isZoomFiSuggestionsDismissed() {
        return getPreferences().getBoolean("IsZoomFISuggestionsDismissed", false);
    }

    public void setLastSuggestionSnoozeTime(long value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putLong("LastSnoozedRateUs", value);
        editor.commit();
    }

    public long getLastSuggestionSnoozeTime() {
        return getPreferences().getLong("LastSnoozedRateUs", 0);
    }

    public void setOfficialDismissed(boolean value) {
        final SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean("IsGetOfficialDismissed", value);
        editor.commit();
    }

}
