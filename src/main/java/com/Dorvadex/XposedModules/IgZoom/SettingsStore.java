/*
 * Typed getters and setters over one preferences file, each key read with its own default.
 * forContext wraps the file opened through a Context in world-readable mode. forXposed wraps a
 * single XSharedPreferences shared by the whole process and reloads it first. Every setter commits
 * synchronously before it returns.
 */
package com.Dorvadex.XposedModules.IgZoom;

import android.content.Context;
import android.content.SharedPreferences;

import de.robv.android.xposed.XSharedPreferences;

import java.util.Date;

/**
 * The module's settings, in one preferences file of the module's package. The app writes it
 * world-readable, and the hooks read the same file from the hooked app's process.
 */
public class SettingsStore {

    /**
     * These two values must match the package and file that forContext writes, since
     * XSharedPreferences locates the file from exactly these two names.
     */
    private static final String PACKAGE_NAME = "com.Dorvadex.XposedModules.IgZoom";
    private static final String PREFERENCES_NAME = "IgZoomSettings";

    /**
     * One instance for the whole process, guarded by the synchronized getter; it stays null until
     * the first call.
     */
    private static XSharedPreferences xposedPreferences;

    private final SharedPreferences preferences;

    private SettingsStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static SettingsStore forContext(Context context) {
        // MODE_WORLD_READABLE lets another process open this file for reading, which is how the
        // XSharedPreferences side reads what this side commits.
        return new SettingsStore(context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_WORLD_READABLE));
    }

    public static SettingsStore forXposed() {
        // Every call reloads the same shared object, so all stores built this way see the latest
        // reload, not a snapshot taken when they were created.
        return new SettingsStore(getXposedPreferences());
    }

    /**
     * Created on the first call and read again from the file on each later call.
     */
    static synchronized XSharedPreferences getXposedPreferences() {
        // The first call only constructs, and the constructor already loads the file; later calls
        // reload it so that values committed since then are picked up.
        if (xposedPreferences == null) {
            xposedPreferences = new XSharedPreferences(PACKAGE_NAME, PREFERENCES_NAME);
        } else {
            xposedPreferences.reload();
        }
        return xposedPreferences;
    }

    private void putBoolean(String key, boolean value) {
        // commit() writes to disk before returning, so the other process can see the value on its
        // next reload; its boolean result is ignored.
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * When a key was never written, the getters return their defaults: true for AppEnabled,
     * ZoomDisplayed and InlineZoomEnabled, and false for every other boolean.
     */
    public boolean isAppEnabled() {
        return preferences.getBoolean("AppEnabled", true);
    }

    public void setAppEnabled(boolean value) {
        putBoolean("AppEnabled", value);
    }

    public boolean isZoomDisplayed() {
        return preferences.getBoolean("ZoomDisplayed", true);
    }

    public void setZoomDisplayed(boolean value) {
        putBoolean("ZoomDisplayed", value);
    }

    public boolean isZoomDisplayedOnVideo() {
        return preferences.getBoolean("ZoomDisplayedOnVideo", false);
    }

    public void setZoomDisplayedOnVideo(boolean value) {
        putBoolean("ZoomDisplayedOnVideo", value);
    }

    public boolean isZoomViaOfficialZoom() {
        return preferences.getBoolean("ZoomViaOfficialZoom", false);
    }

    public void setZoomViaOfficialZoom(boolean value) {
        putBoolean("ZoomViaOfficialZoom", value);
    }

    public boolean isShowMediaInGallery() {
        return preferences.getBoolean("ShowMediaInGallery", false);
    }

    public void setShowMediaInGallery(boolean value) {
        putBoolean("ShowMediaInGallery", value);
    }

    public boolean isInlineZoomEnabled() {
        return preferences.getBoolean("InlineZoomEnabled", true);
    }

    public void setInlineZoomEnabled(boolean value) {
        putBoolean("InlineZoomEnabled", value);
    }

    public boolean isDoubleTapOverrideEnabled() {
        return preferences.getBoolean("DoubleTapOverrideEnabled", false);
    }

    public void setDoubleTapOverrideEnabled(boolean value) {
        putBoolean("DoubleTapOverrideEnabled", value);
    }

    public boolean isVerboseLog() {
        return preferences.getBoolean("VerboseLog", false);
    }

    public void setVerboseLog(boolean value) {
        putBoolean("VerboseLog", value);
    }

    /**
     * 0: never checked, 1: licensed, 2: license not valid, 3: trial expired, 4: in trial
     */
    public int getLastLVResult() {
        // Returns 0 when nothing was stored; any other int is returned as stored, even one outside
        // the five listed values.
        return preferences.getInt("LastLVResult", 0);
    }

    public void setLastLVResult(int value) {
        preferences.edit().putInt("LastLVResult", value).commit();
    }

    public void setLastLVDate(Date value) {
        // Stores the epoch milliseconds from getTime; a null date throws NullPointerException
        // before the editor writes anything.
        preferences.edit().putLong("LastLVDate", value.getTime()).commit();
    }

    public boolean isInlineZoomFeatureIntroduced() {
        return preferences.getBoolean("InlineZoomFeatureIntroduced", false);
    }

    public void setInlineZoomFeatureIntroduced(boolean value) {
        putBoolean("InlineZoomFeatureIntroduced", value);
    }

    public boolean isInlineZoomFeatureTrialExpiredShown() {
        return preferences.getBoolean("InlineZoomFeatureTrialExpiredShown", false);
    }

    public void setInlineZoomFeatureTrialExpiredShown(boolean value) {
        putBoolean("InlineZoomFeatureTrialExpiredShown", value);
    }

    public boolean isLicenseNotValidShown() {
        return preferences.getBoolean("LicenseNotValidShown", false);
    }

    public void setLicenseNotValidShown(boolean value) {
        putBoolean("LicenseNotValidShown", value);
    }

    public boolean isLicenseVerificationFailedDialogDismissed() {
        return preferences.getBoolean("LicenseVerificationFailedDialogDismissed", false);
    }

    public void setLicenseVerificationFailedDialogDismissed(boolean value) {
        putBoolean("LicenseVerificationFailedDialogDismissed", value);
    }
}
